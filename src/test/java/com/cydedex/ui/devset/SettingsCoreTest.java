/*
 * Opens several device settings pages the way the home list does, changes one setting on each and
 * waits for the test cloud's record to follow. A page is opened either with a DeviceItem through
 * openPage, or through page() with a physical-id extra, in which case the page loads the device
 * itself. Before acting, each test waits for a view's adapter or for the loading dialog to close.
 * Removal is judged by the device vanishing from the cloud, and renames and switches by the
 * changed field. The siren check reads the volume inside its voice list.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cydedex.R;
import com.cydedex.isa.view.SegmentBarSet;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.scene.SceneModeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Names, general page, hub monitor, settings grid, siren: each page opened
 * with the intent the home list builds (HomeListTest taps reach them), a setting changed, and the
 * cloud stand-in's record checked.
 */
public class SettingsCoreTest extends DevsetTest {

    @Test
    public void settingsGridSwitchSetsTheCloud() {
        // The switch key "motion_trace", its status "0" and the item list "0,1" are what the page
        // builds its two grids from.
        signIn(device("cam-15", "Porch", "device_type", 15, "capacity_setting_switch", "motion_trace",
                "capacity_setting_switch_status", "0", "capacity_setting_item", "0,1"));
        StandardActivity host = open(StandardActivity.class, page(DeviceSettingFragment.class)
                .putExtra("extra_physical_id", "cam-15"));
        // The page fills its grids only after loading the device by id, so the test waits for the
        // switch grid's adapter.
        waitFor(() -> ((GridView) host.findViewById(R.id.switch_conatiner)).getAdapter() != null);
        GridView switches = host.findViewById(R.id.switch_conatiner);
        // The two entries of "0,1" give the items grid two cells.
        assertEquals(2, ((GridView) host.findViewById(R.id.items_conatiner)).getAdapter().getCount());
        // getView builds the first switch cell fresh from the adapter. Clicking it must set
        // motion_trace to 1 in the cloud.
        switches.getAdapter().getView(0, null, switches).performClick();
        waitFor(() -> devices.device("cam-15").optInt("motion_trace") == 1);
    }

    @Test
    public void nameEditRenamesInTheCloud() {
        signIn(device("cam-15", "Porch", "device_type", 15));
        StandardActivity host = openPage(DeviceNameEditFragment.class, item("cam-15"));
        // The inherited type helper enters the new name into the page's edit field.
        type(host.findViewById(R.id.edit_new_name), R.id.edit_new_name, "Garden");
        host.findViewById(R.id.btn_sumbit).performClick();
        waitFor(() -> "Garden".equals(devices.device("cam-15").optString("device_name")));
    }

    @Test
    public void generalPageRemovesTheDevice() {
        signIn(device("cam-15", "Porch", "device_type", 15, "battery_level", 4));
        StandardActivity host = openPage(DeviceGeneralFragment.class, item("cam-15"));
        // Waits for the page's loading spinner to close before tapping remove.
        waitForLoad();
        host.findViewById(R.id.btn_remove_device).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button of the androidx dialog confirms the removal.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> devices.device("cam-15") == null);
    }

    @Test
    public void generalPageFromTheGridRemovesAnSnDevice() {
        // With the item list "1" the grid has entries, and the test waits for that grid's adapter
        // before using the menu.
        signIn(device("cam-16", "Yard", "device_type", 15, "hub_type", 1, "capacity_setting_item", "1"));
        StandardActivity host = open(StandardActivity.class, page(DeviceSettingFragment.class)
                .putExtra("extra_physical_id", "cam-16"));
        waitFor(() -> ((GridView) host.findViewById(R.id.items_conatiner)).getAdapter() != null);
        // Menu item 5 brings up the general page in the same activity. waitForView keeps polling
        // until its remove button exists.
        org.robolectric.Shadows.shadowOf(host).clickMenuItem(5);
        View remove = com.cydedex.HubCloud.waitForView(host, R.id.btn_remove_device);
        remove.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> devices.device("cam-16") == null);
    }

    @Test
    public void monitorListsTheHubsSensors() {
        // door-1's hub_id points at cube-1, so it is the single row on the hub's monitor list.
        signIn(device("cube-1", "Cube", "device_type", 104),
                device("door-1", "Back door", "device_type", 301, "hub_id", "cube-1"));
        StandardActivity host = openPage(DeviceMonitorFragment.class, item("cube-1"));
        waitFor(() -> ((ListView) host.findViewById(R.id.lv_monitor)).getAdapter().getCount() == 1);
        // the mode strip: the hub's modes by name, the running one selected
        RecyclerView strip = host.findViewById(R.id.scene_mode);
        // The strip holds the hub's three modes, and the scene list opened below must hold the
        // same three.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 3);
        // settle lets the RecyclerView lay out its children; findViewByPosition only finds
        // laid-out items.
        settle();
        TextView home = (TextView) strip.getLayoutManager().findViewByPosition(1);
        assertEquals("Home", home.getText().toString());
        assertTrue(home.isSelected());
        // the scene entry opens the scene mode list
        host.findViewById(R.id.container_scene_mode).performClick();
        // The scene entry starts SceneModeActivity as a new activity, opened here from the started
        // intent.
        StandardActivity scenes = open(SceneModeActivity.class, nextStarted(host));
        assertEquals(3, ((ListView) scenes.findViewById(R.id.lv_mode)).getAdapter().getCount());
    }

    @Test
    public void sirenVolumeIsKept() throws Exception {
        signIn(device("siren-1", "Siren", "device_type", 307));
        StandardActivity host = openPage(SirenSettingFragment.class, item("siren-1"));
        // Waits until the page has asked the cloud for the siren's info before changing anything.
        waitFor(() -> cloudReceived("/siren/info"));
        SegmentBarSet volume = host.findViewById(R.id.disarming_group);
        // Picks the second segment of the disarming group.
        volume.getChildAt(1).performClick();
        waitFor(() -> devices.device("siren-1").has("VoiceConfig"));
        JSONArray voices = devices.device("siren-1").getJSONArray("VoiceConfig");
        JSONObject panic = null;
        // Entries are matched by voice == 2, not by position, and the last match wins. If there is
        // no match, panic stays null and the assert below throws.
        for (int i = 0; i < voices.length(); i++) {
            if (voices.getJSONObject(i).getInt("voice") == 2) panic = voices.getJSONObject(i);
        }
        // The second segment maps to volume 6.
        assertEquals(6, panic.getInt("volume"));
    }

    /**
     * Becomes true once any request on the path has arrived. The map is read under the cloud's
     * lock.
     */
    private boolean cloudReceived(String path) {
        synchronized (cloud) {
            return cloud.received.containsKey(path);
        }
    }
}
