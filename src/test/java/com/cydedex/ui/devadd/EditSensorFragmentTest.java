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

    /** The mode page of modeType for hub, its first sensor opened; returns the page's host. */
    private static StandardActivity openSensor(DeviceItem hub, int modeType) {
        Bundle args = new Bundle();
        args.putSerializable("device_item", hub);
        args.putInt("extra_mode_info", modeType);
        StandardActivity host = HubCloud.openPage(ModeInfoFragment.class, args);
        HubCloud.waitForView(host, R.id.mode_sensor_row).performClick();
        return host;
    }

    /** Slides the sensor page's detection switch from x 5 to toX (right of the middle is on). */
    private static void slideDetection(StandardActivity host, float toX) {
        View detection = HubCloud.waitForView(host, R.id.mode_sensor_mss_detection);
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        detection.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    @Test
    public void triggerAlarmIsSavedForTheSensorInTheMode() throws Exception {
        HubCloud hubCloud = new HubCloud(cloud);
        DeviceItem hub = hubCloud.hubWithSensors(0);
        StandardActivity host = openSensor(hub, 0);
        // detection on: the sensor triggers the alarm in this mode
        slideDetection(host, 90);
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
        StandardActivity host = openSensor(hub, 100);
        slideDetection(host, 90);
        JSONObject frontDoor = hubCloud.routes.hubMode(hub.physical_id, 100).getJSONArray("sensor").getJSONObject(0);
        waitFor(() -> frontDoor.optJSONObject("acts_cloud") != null && frontDoor.optJSONObject("acts_cloud").optInt("push") == 1);
        // off: detection and the push leave the sensor in the cloud too
        slideDetection(host, 1);
        waitFor(() -> frontDoor.optJSONObject("acts_cloud").optInt("push") == 0);
        assertEquals(0, frontDoor.getJSONObject("sets").getInt("detect"));
        assertEquals(View.GONE, host.findViewById(R.id.mode_sensor_info_layout).getVisibility());
    }
}
