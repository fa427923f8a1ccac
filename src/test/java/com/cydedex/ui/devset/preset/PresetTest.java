/*
 * Drives a pivot's camera presets from the list page through the live preview editor and back,
 * checking the presets array and the accessory records on the cloud. An accessory is picked from a
 * grid of the pivot's two door sensors, and a preset ties a name to one of them as its trigger.
 * The device_extend_capacity string decides whether the editor goes through the cloud or needs the
 * camera on the LAN.
 */
package com.cydedex.ui.devset.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.stubs.server.ExtrasRoutes;
import com.cydedex.stubs.server.MediaRoutes;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Camera presets: the list as the accessory page opens it (PresetListFragment.newInstance's
 * "device_item" in StandardActivity), a preset added on the live preview page, listed, deleted.
 */
public class PresetTest extends DevsetTest {

    /**
     * extend becomes the device_extend_capacity string, and the two sensors DS1 and DS2 fill the
     * accessory grid in that order.
     */
    private void signInWithPivot(String extend) throws Exception {
        signIn(device("PV1", "Pivot", "device_type", 7, "device_extend_capacity", extend, "passive_device", new JSONArray()
                .put(new JSONObject().put("physical_id", "DS1").put("device_name", "Front door").put("device_type", 3))
                .put(new JSONObject().put("physical_id", "DS2").put("device_name", "Back door").put("device_type", 3))));
    }

    /**
     * Waits for the list to load before returning, so callers can check empty or filled state at
     * once.
     */
    private StandardActivity openList() {
        StandardActivity host = openPage(PresetListFragment.class, item("PV1"));
        waitForLoad();
        return host;
    }

    @Test
    public void addsListsAndDeletesAPreset() throws Exception {
        signInWithPivot("111111");
        StandardActivity host = openList();
        // A pivot with no presets opens on the empty view.
        assertEquals(View.VISIBLE, host.findViewById(R.id.container_preset_empty).getVisibility());

        host.findViewById(R.id.iv_footer_add).performClick();
        settle();
        AbsPlayView preview = host.findViewById(R.id.yuv_player_view);
        // The editor shows its grid only after the preview yields a frame, so the test waits for a
        // snapshot first.
        waitFor(() -> preview.getSnapBitmap(-1, -1) != null);
        GridView grid = host.findViewById(R.id.access_conatiner);
        // The grid holds the pivot's two accessories.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 2);
        View save = host.findViewById(R.id.text_right);
        type(host.getWindow().getDecorView(), R.id.et_preset_name, "Gate");
        // A name alone keeps save disabled, and an accessory has to be picked as well.
        assertFalse(save.isEnabled());
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_container).performClick();
        // Position 1 is DS2, which becomes the preset's trigger_id.
        assertTrue(save.isEnabled());
        save.performClick();

        waitFor(() -> devices.device("PV1").optJSONArray("presets") != null && devices.device("PV1").optJSONArray("presets").length() == 1);
        waitFor(() -> host.findViewById(R.id.preset_list) != null
                && ((ListView) host.findViewById(R.id.preset_list)).getCount() == 1);
        JSONObject kept = MediaRoutes.presets(devices.device("PV1")).getJSONObject(0);
        assertEquals("Gate", kept.getString("preset_name"));
        assertEquals("DS2", kept.getString("trigger_id"));
        // Saving also writes the preset name onto the chosen accessory's record.
        assertEquals("Gate", ExtrasRoutes.accessory(devices.device("PV1"), "DS2").getString("preset_name"));

        ListView shown = host.findViewById(R.id.preset_list);
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.item_container).performClick();
        settle();
        // Opening the preset row shows its delete control, and deleting empties both the list and
        // the cloud array.
        host.findViewById(R.id.tv_preset_delete).performClick();
        waitFor(() -> host.findViewById(R.id.container_preset_empty) != null
                && host.findViewById(R.id.container_preset_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, MediaRoutes.presets(devices.device("PV1")).length());
    }

    /** An accessory a preset points at cannot take another; without the cloud path the camera must be on the LAN. */
    @Test
    public void usedAccessoryAndLanRule() throws Exception {
        signInWithPivot("111111");
        // The preset already uses DS1, so DS1's cell in the editor is marked as taken.
        MediaRoutes.presets(devices.device("PV1")).put(new JSONObject().put("preset_name", "Door")
                .put("trigger_id", "DS1").put("device_name", "Front door").put("device_type", 3).put("preset_on", 1));
        StandardActivity host = openList();
        ListView list = host.findViewById(R.id.preset_list);
        assertEquals(1, list.getCount());

        host.findViewById(R.id.iv_footer_add).performClick();
        settle();
        GridView grid = host.findViewById(R.id.access_conatiner);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getCount() == 2);
        View used = grid.getAdapter().getView(0, null, grid);
        // Shading shows on cell 0, the accessory that is in use.
        assertEquals(View.VISIBLE, used.findViewById(R.id.item_shading).getVisibility());
        type(host.getWindow().getDecorView(), R.id.et_preset_name, "Again");
        used.findViewById(R.id.item_container).performClick();
        // Picking the taken accessory leaves save disabled even though a name was typed.
        assertFalse(host.findViewById(R.id.text_right).isEnabled());
        // The left button leaves the editor and returns to the list.
        host.findViewById(R.id.text_left).performClick();
        waitFor(() -> host.findViewById(R.id.preset_list) != null);

        // capability bit 5 off: the editor opens only for a camera on the LAN; none answers here
        devices.device("PV1").put("device_extend_capacity", "000000");
        StandardActivity lan = openList();
        lan.findViewById(R.id.iv_footer_add).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        settle();
        // After the dialog the editor's grid never appears.
        assertEquals(null, lan.findViewById(R.id.access_conatiner));
    }
}
