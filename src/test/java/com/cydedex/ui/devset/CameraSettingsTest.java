/*
 * Drives three settings pages against the cloud for one camera and one repeater. The device list
 * is loaded through DeviceManager first. Then each page is opened in its own activity, one control
 * is tapped, and the test waits until the cloud's record of the device holds the new value. The
 * values go from motion_trace 0 to 1, from nightvision 3 to 1 with night_level 0 to 2, and from
 * signal_intensity 1 to 3.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cydedex.R;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.widget.LoadingSwitch;
import com.cydedex.support.widget.ThreeButtonsView;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Motion tracking, night vision and a repeater's signal strength. */
public class CameraSettingsTest extends DevsetTest {

    @Test
    public void setsMotionTrackingNightVisionAndRepeaterSignal() {
        signIn(device("CAM1", "Camera", "motion_trace", 0, "nightvision", 3, "night_level", 0),
                device("RP1", "Repeater", "signal_intensity", 1));
        // the home list has loaded the devices
        final boolean[] loaded = {false};
        DeviceManager.getInstance().getDeviceList(list -> loaded[0] = true);
        waitFor(() -> loaded[0]);

        StandardActivity motion = open(StandardActivity.class,
                page(MotionTrackingFragment.class).putExtra("extra_device_id", "CAM1"));
        LoadingSwitch on = ((TextTextItemView) motion.findViewById(R.id.item_motion_tracking)).getLoadingSwitchView();
        assertFalse(on.isChecked());
        on.performClick();
        // Waiting for the switch to be enabled again, as well as for the cloud value, makes sure
        // the request has finished on the page and not only on the server.
        waitFor(() -> on.isEnabled() && devices.device("CAM1").optInt("motion_trace") == 1);

        StandardActivity night = open(StandardActivity.class, page(NightVisionFragment.class)
                .putExtra("extra_device_id", "CAM1").putExtra("type", 1).putExtra("EXTRA_CHANNEL_ID", 0));
        View levels = night.findViewById(R.id.ll_auto_container);
        waitForLoad();
        // Tapping auto must set nightvision to 1 in the cloud and show the row of auto levels.
        night.findViewById(R.id.tv_night_vision_auto).performClick();
        waitFor(() -> levels.getVisibility() == View.VISIBLE);
        assertEquals(1, devices.device("CAM1").optInt("nightvision"));
        ThreeButtonsView level = night.findViewById(R.id.tbv_night_vision_auto_mode);
        // The third button, at index 2, is expected to store night_level 2.
        level.getChildAt(2).performClick();
        waitFor(() -> level.getChildAt(2).isSelected());
        assertEquals(2, devices.device("CAM1").optInt("night_level"));

        RepeaterSignalStrengthActivity repeater = open(RepeaterSignalStrengthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RepeaterSignalStrengthActivity.class)
                        .putExtra("device_item", item("RP1")));
        ThreeButtonsView signal = repeater.findViewById(R.id.stbv);
        waitForLoad();
        // A stored signal_intensity of 1 shows as the first button selected, and tapping the third
        // sends 3, so button index i maps to value i + 1 here.
        assertTrue(signal.getChildAt(0).isSelected());
        signal.getChildAt(2).performClick();
        waitFor(() -> signal.getChildAt(2).isSelected());
        assertEquals(3, devices.device("RP1").optInt("signal_intensity"));
    }
}
