package com.cydedex.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.CloudTest;
import com.cydedex.HubCloud;
import com.cydedex.R;
import com.cydedex.data.ModeInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.ui.activity.StandardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The scene mode list from the cloud, one mode's settings edited, saved and deleted. */
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the mode page's rows all show below its action bar
public class SceneModeTest extends CloudTest {

    @Test
    public void modePageWithoutTheCloudStaysOpen() throws Exception {
        HubCloud hubCloud = new HubCloud(cloud);
        Bundle args = new Bundle();
        args.putSerializable("device_item", hubCloud.hubWithSensors(0));
        cloud.stop();
        StandardActivity host = HubCloud.openPage(ModeInfoFragment.class, args);
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void listEditSaveAndDeleteAgainstTheCloud() throws Exception {
        HubCloud hubCloud = new HubCloud(cloud);
        DeviceItem hub = hubCloud.hubWithSensors(5);
        JSONArray modes = new JSONArray();
        String[] names = {"Away", "Home", "Sleep", "Night"};
        int[] types = {0, 1, 2, 5};
        for (int i = 0; i < names.length; i++) {
            modes.put(new JSONObject().put("mode_id", "m" + i).put("mode_type", types[i]).put("mode_name", names[i])
                    .put("run_status", i == 1 ? "1" : "0"));
        }
        hubCloud.routes.modes.put(hubCloud.account.userId, modes);
        Bundle args = new Bundle();
        args.putSerializable("device_item", hub);
        StandardActivity host = HubCloud.openPage(SceneModeSetFragment.class, args);

        // the list: the cloud's modes replace the three defaults
        ListView list = host.findViewById(R.id.lv_mode);
        assertEquals(3, list.getAdapter().getCount());
        EventBus.post(new EventMessage(27));
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("Night", ((ModeInfo) list.getAdapter().getItem(3)).mode_name);

        // a row opens its mode: the hub's sensors in that mode, by the mode's type
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        TextView sensor = (TextView) HubCloud.waitForView(host, R.id.mode_sensor_row);
        assertEquals("Front door", sensor.getText().toString());

        // edit: the arm delay moves on and the hub's mode keeps it
        HubCloud.waitForView(host, R.id.mode_arm_delay).performClick();
        JSONObject sets = hubCloud.routes.hubMode(hub.physical_id, 5).getJSONObject("sets");
        waitFor(() -> sets.optInt("arm_delay") == 15);

        // save: the reset mode is stored as a new mode of the account
        HubCloud.waitForView(host, R.id.mode_reset).performClick();
        HubCloud.confirmDialog();
        waitFor(() -> !ModeInfoFragment.getCurrentMode().getmodeID().isEmpty());
        assertEquals(5, modes.length());
        String saved = modes.getJSONObject(4).getString("mode_id");
        assertEquals(saved, ModeInfoFragment.getCurrentMode().getmodeID());

        // read again: the cloud's copy (the door's alarm set on another phone) becomes the page's
        // mode, and a save sends it back whole, the list locked until the answer, even one that
        // comes while the page is stopped
        modes.getJSONObject(4).put("sensor", new JSONArray().put(new JSONObject().put("DeviceId", "S1")
                .put("SensorType", 1).put("acts_ipu", new JSONObject().put("alarm", 1).put("siren", 1))
                .put("acts_cloud", new JSONObject().put("push", 1))));
        JSONObject read = modes.getJSONObject(4);
        ModeInfoFragment.firstLoad = true;
        Bundle modeArgs = new Bundle();
        modeArgs.putSerializable("device_item", hub);
        modeArgs.putInt("extra_mode_info", 5);
        ActivityController<StandardActivity> again = Robolectric.buildActivity(StandardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                        .putExtra("extra_fragment", ModeInfoFragment.class).putExtras(modeArgs)).setup();
        waitFor(() -> ModeInfoFragment.getCurrentMode().getmodeSensors().size() == 1);
        HubCloud.waitForView(again.get(), R.id.mode_reset).performClick();
        HubCloud.confirmDialog();
        View ok = again.get().findViewById(R.id.mode_list_bt_ok);
        assertFalse(ok.isEnabled());
        again.pause().stop();
        waitFor(() -> modes.optJSONObject(4) != read);
        JSONObject door = modes.getJSONObject(4).getJSONArray("sensor").getJSONObject(0);
        assertEquals(1, door.getJSONObject("acts_ipu").getInt("alarm"));
        assertEquals(1, door.getJSONObject("acts_cloud").getInt("push"));
        waitFor(ok::isEnabled);
        again.start().resume();

        // delete: that mode leaves the account
        HubCloud.waitForView(host, R.id.mode_delete).performClick();
        HubCloud.confirmDialog();
        waitFor(() -> modes.length() == 4);
        for (int i = 0; i < modes.length(); i++) {
            assertNotEquals(saved, modes.getJSONObject(i).getString("mode_id"));
        }
    }
}
