package com.cydedex.ui.devset.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.cydedex.R;
import com.cydedex.stubs.server.ExtrasRoutes;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J48 an accessory's custom button raises an emergency alarm, kept by the cloud. */
public class AccessoryTest extends DevsetTest {

    @Test
    public void customButtonTurnsEmergencyOnAndOff() throws Exception {
        signIn(device("PV1", "Pivot", "device_type", 7, "passive_device", new JSONArray()
                .put(new JSONObject().put("physical_id", "RC1").put("device_name", "Remote").put("device_type", 5))));
        StandardActivity page = open(StandardActivity.class, page(CustomButtonFragment.class)
                .putExtra("extra_device_id", "PV1").putExtra("extra_accessory_item", item("PV1").passive_device.get(0)));
        TextTextItemView emergency = page.findViewById(R.id.ittv_itemview_emergency);
        assertFalse(emergency.getCheckStatus());

        emergency.performClick();
        waitFor(emergency::getCheckStatus);
        assertEquals(1, ExtrasRoutes.accessory(devices.device("PV1"), "RC1").getInt("controller_event"));

        emergency.performClick();
        waitFor(() -> !emergency.getCheckStatus());
        assertEquals(0, ExtrasRoutes.accessory(devices.device("PV1"), "RC1").getInt("controller_event"));
    }

    @Test
    public void settingsShowAndDeleteTheAccessory() throws Exception {
        signIn(device("PV2", "Pivot", "device_type", 7, "is_owner", 1, "passive_device", new JSONArray()
                .put(new JSONObject().put("physical_id", "DS1").put("device_name", "Door").put("device_type", 20)
                        .put("battery_level", 1))));
        StandardActivity page = open(StandardActivity.class, page(AccessorySettingFragment.class)
                .putExtra("device_item", item("PV2")).putExtra("extra_accessory_item", item("PV2").passive_device.get(0)));
        assertEquals("DS1", ((TextTextItemView) page.findViewById(R.id.ittv_itemview_device_id)).getValueView().getText().toString());
        assertEquals(page.getString(R.string.txt_battery_level_full),
                ((TextTextItemView) page.findViewById(R.id.ittv_itemview_battery_level)).getValueView().getText().toString());

        page.findViewById(R.id.item_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(page::isFinishing);
        assertEquals(0, devices.device("PV2").getJSONArray("passive_device").length());
    }
}
