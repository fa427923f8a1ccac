package com.cydedex.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Bundle;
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
import org.robolectric.annotation.Config;

/** The scene mode list from the cloud, one mode's settings edited, saved and deleted. */
@Config(qualifiers = "w360dp-h640dp") // a phone's screen: the mode page's rows all show below its action bar
public class SceneModeTest extends CloudTest {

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

        // delete: that mode leaves the account
        HubCloud.waitForView(host, R.id.mode_delete).performClick();
        HubCloud.confirmDialog();
        waitFor(() -> modes.length() == 4);
        for (int i = 0; i < modes.length(); i++) {
            assertNotEquals(saved, modes.getJSONObject(i).getString("mode_id"));
        }
    }
}
