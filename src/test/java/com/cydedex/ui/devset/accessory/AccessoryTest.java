/*
 * Walks a pivot camera's accessory pages against the signed-in cloud account, with each test
 * driving real views and then checking the cloud record the page changed. Every test first signs
 * in with a device record that lists its accessories under passive_device, then opens a page in
 * StandardActivity. The accessory is passed as an extra taken from item(), so the page and the
 * cloud start from the same data. The list test passes through settings and deletion before
 * reaching the add flow, so its steps depend on that order.
 */
package com.cydedex.ui.devset.accessory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.stubs.server.ExtrasRoutes;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devadd.AddDeviceActivity;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.ConnectStepFragment;
import com.cydedex.ui.devset.DeviceSettingFragment;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** A device's accessories: the list, their settings, adding one, and the custom button. */
public class AccessoryTest extends DevsetTest {

    @Test
    public void customButtonTurnsEmergencyOnAndOff() throws Exception {
        // RC1 is the only accessory, so passive_device.get(0) is the one the custom button page
        // acts on.
        signIn(device("PV1", "Pivot", "device_type", 7, "passive_device", new JSONArray()
                .put(new JSONObject().put("physical_id", "RC1").put("device_name", "Remote").put("device_type", 5))));
        StandardActivity page = open(StandardActivity.class, page(CustomButtonFragment.class)
                .putExtra("extra_device_id", "PV1").putExtra("extra_accessory_item", item("PV1").passive_device.get(0)));
        TextTextItemView emergency = page.findViewById(R.id.ittv_itemview_emergency);
        // Each click below flips the check mark, and the cloud's controller_event follows it from
        // 1 back to 0.
        assertFalse(emergency.getCheckStatus());

        emergency.performClick();
        // The cloud record is read only after the check mark has changed, so the assertion sees
        // the answered request rather than the click alone.
        waitFor(emergency::getCheckStatus);
        assertEquals(1, ExtrasRoutes.accessory(devices.device("PV1"), "RC1").getInt("controller_event"));

        emergency.performClick();
        waitFor(() -> !emergency.getCheckStatus());
        assertEquals(0, ExtrasRoutes.accessory(devices.device("PV1"), "RC1").getInt("controller_event"));
    }

    @Test
    public void settingsShowAndDeleteTheAccessory() throws Exception {
        // Unlike the custom button test, this record sets is_owner to 1, and the door sensor
        // carries a battery level to display.
        signIn(device("PV2", "Pivot", "device_type", 7, "is_owner", 1, "passive_device", new JSONArray()
                .put(new JSONObject().put("physical_id", "DS1").put("device_name", "Door").put("device_type", 20).put("channel_id", 1)
                        .put("battery_level", 1))));
        StandardActivity page = open(StandardActivity.class, page(AccessorySettingFragment.class)
                .putExtra("device_item", item("PV2")).putExtra("extra_accessory_item", item("PV2").passive_device.get(0)));
        assertEquals("DS1", ((TextTextItemView) page.findViewById(R.id.ittv_itemview_device_id)).getValueView().getText().toString());
        // A battery_level of 1 is rendered with the full-battery string resource rather than as a
        // number.
        assertEquals(page.getString(R.string.txt_battery_level_full),
                ((TextTextItemView) page.findViewById(R.id.ittv_itemview_battery_level)).getValueView().getText().toString());

        // renamed with the device's settings open beneath: back on this page with the new name
        open(StandardActivity.class, page(DeviceSettingFragment.class).putExtra("extra_physical_id", "PV2"));
        // The name item is looked up on the accessory page, not on the device settings page opened
        // just above.
        page.findViewById(R.id.ittav_itemview_device_name).performClick();
        settle();
        type(page.findViewById(R.id.edit_new_name), R.id.edit_new_name, "Side door");
        page.findViewById(R.id.btn_sumbit).performClick();
        waitFor(() -> page.findViewById(R.id.ittav_itemview_device_name) != null);
        assertEquals("Side door", ((TextTextItemView) page.findViewById(R.id.ittav_itemview_device_name))
                .getValueView().getText().toString());
        // The new name must reach the accessory's cloud record as well as the screen.
        assertEquals("Side door", ExtrasRoutes.accessory(devices.device("PV2"), "DS1").getString("device_name"));

        page.findViewById(R.id.item_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the page, and only then is the pivot's passive_device
        // array checked to be empty.
        waitFor(page::isFinishing);
        assertEquals(0, devices.device("PV2").getJSONArray("passive_device").length());
    }

    @Test
    public void listOpensDeletesAndAddsAccessories() throws Exception {
        signIn(device("PV3", "Pivot", "device_type", 7, "is_owner", 1, "device_version", "V6.2.1.60",
                "passive_device", new JSONArray()
                        .put(new JSONObject().put("physical_id", "DS3").put("device_name", "Door").put("device_type", 20))
                        .put(new JSONObject().put("physical_id", "MS3").put("device_name", "Hall").put("device_type", 21))));
        StandardActivity page = open(StandardActivity.class, page(AccessoryListFragment.class).putExtra("device_item", item("PV3")));
        GridView grid = page.findViewById(R.id.item_conatiner);
        // Cells are filled after the page loads, so the test waits for the second accessory before
        // reading names.
        waitFor(() -> grid.getAdapter().getItem(1) != null);
        assertEquals("Door", cellName(grid, 0));
        assertEquals("Hall", cellName(grid, 1));
        // Position 2 has no item: the cell after the two accessories is the add cell, which is not
        // backed by data.
        assertNull(grid.getAdapter().getItem(2));

        // Position 1 is Hall (MS3), so its settings open in the same host and show MS3 as the
        // device id.
        grid.performItemClick(null, 1, 1);
        settle();
        assertEquals("MS3", ((TextTextItemView) page.findViewById(R.id.ittv_itemview_device_id)).getValueView().getText().toString());
        page.findViewById(R.id.item_delete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> page.findViewById(R.id.item_conatiner) != null);
        GridView list = page.findViewById(R.id.item_conatiner);
        // After deletion the list reloads with Door alone at 0 and no item at 1, because the add
        // cell has moved up one place.
        waitFor(() -> list.getAdapter().getItem(0) != null && list.getAdapter().getItem(1) == null);
        assertEquals("Door", cellName(list, 0));
        JSONArray kept = devices.device("PV3").getJSONArray("passive_device");
        assertEquals(1, kept.length());
        assertEquals("DS3", kept.getJSONObject(0).getString("physical_id"));

        // the add cell follows the accessories: the cloud allows it and the add flow opens
        list.performItemClick(null, 1, 1);
        // Position 1 is now the add cell, and tapping it starts another activity instead of
        // opening settings.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent add = nextStarted(page);
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(ConnectStepFragment.class, add.getSerializableExtra("extra_fragment"));
        // The add flow is told which pivot to add to through the device id in its status extra.
        assertEquals("PV3", ((AddDeviceFragment2.AddDeviceStatus) add.getSerializableExtra("status_info")).devId);
    }

    /**
     * Builds the cell view straight from the adapter with no recycled view, so the name can be
     * read without the grid laying out.
     */
    private static String cellName(GridView grid, int position) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_access_name)).getText().toString();
    }
}
