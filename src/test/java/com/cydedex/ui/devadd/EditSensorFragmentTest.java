package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cydedex.CloudTest;
import com.cydedex.HubCloud;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.scene.ModeInfoFragment;

import org.json.JSONObject;
import org.junit.Test;

/** A sensor's alarm settings in a mode, chosen on its page and kept by the cloud. */
public class EditSensorFragmentTest extends CloudTest {

    @Test
    public void triggerAlarmIsSavedForTheSensorInTheMode() throws Exception {
        HubCloud hubCloud = new HubCloud(cloud);
        DeviceItem hub = hubCloud.hubWithSensors(0);
        Bundle args = new Bundle();
        args.putSerializable("device_item", hub);
        args.putInt("extra_mode_info", 0);
        StandardActivity host = HubCloud.openPage(ModeInfoFragment.class, args);

        HubCloud.waitForView(host, R.id.mode_sensor_row).performClick();
        // detection on: the sensor triggers the alarm in this mode
        View detection = HubCloud.waitForView(host, R.id.mode_sensor_mss_detection);
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 5, 0));
        JSONObject frontDoor = hubCloud.routes.hubMode(hub.physical_id, 0).getJSONArray("sensor").getJSONObject(0);
        waitFor(() -> frontDoor.has("acts_ipu"));
        assertEquals(1, frontDoor.getJSONObject("acts_ipu").getInt("alarm"));
        assertEquals(1, frontDoor.getJSONObject("acts_ipu").getInt("siren"));
        assertEquals(1, frontDoor.getJSONObject("acts_cloud").getInt("alarm"));
        assertEquals(1, frontDoor.getJSONObject("sets").getInt("detect"));

        // the push choice turns the siren off and the push on
        HubCloud.waitForView(host, R.id.mode_sensor_iv_push).performClick();
        waitFor(() -> frontDoor.optJSONObject("acts_cloud").optInt("push") == 1);
        assertEquals(0, frontDoor.getJSONObject("acts_ipu").getInt("siren"));
    }

    @Test
    public void detectionOffInModeTypeHundredIsSavedForTheSensor() throws Exception {
        HubCloud hubCloud = new HubCloud(cloud);
        DeviceItem hub = hubCloud.hubWithSensors(100);
        Bundle args = new Bundle();
        args.putSerializable("device_item", hub);
        args.putInt("extra_mode_info", 100);
        StandardActivity host = HubCloud.openPage(ModeInfoFragment.class, args);

        HubCloud.waitForView(host, R.id.mode_sensor_row).performClick();
        View detection = HubCloud.waitForView(host, R.id.mode_sensor_mss_detection);
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 90, 5, 0));
        JSONObject frontDoor = hubCloud.routes.hubMode(hub.physical_id, 100).getJSONArray("sensor").getJSONObject(0);
        waitFor(() -> frontDoor.optJSONObject("acts_cloud") != null && frontDoor.optJSONObject("acts_cloud").optInt("push") == 1);
        // off: detection and the push leave the sensor in the cloud too
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_DOWN, 5, 5, 0));
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 1, 5, 0));
        waitFor(() -> frontDoor.optJSONObject("acts_cloud").optInt("push") == 0);
        assertEquals(0, frontDoor.getJSONObject("sets").getInt("detect"));
        assertEquals(View.GONE, host.findViewById(R.id.mode_sensor_info_layout).getVisibility());
    }
}
