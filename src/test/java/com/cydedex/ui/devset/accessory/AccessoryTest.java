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
}
