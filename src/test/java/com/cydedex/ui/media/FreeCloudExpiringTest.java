/*
 * Checks the free cloud plan banner on the live screen. The test signs in with a camera whose
 * cloud end time is two days away and launches its live screen from a bare Activity. It waits for
 * the banner naming the camera, taps subscribe, and expects the banner hidden and a WebActivity
 * opened at the subscription page for that id. Finally it destroys the screen and checks that the
 * banner is no longer registered on greenrobot's default EventBus.
 */
package com.cydedex.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.activity.WebActivity;
import com.cydedex.ui.devset.DevsetTest;
import com.cydedex.ui.media.snapshot.MediaLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The live screen tells the owner that a free cloud plan ends within three days and opens the subscribe page. */
public class FreeCloudExpiringTest extends DevsetTest {

    @Test
    public void expiringFreeCloudShowsBannerThatOpensSubscribe() throws Exception {
        // The time is in epoch seconds: 2 * 24 * 3600 = 172800 seconds ahead, inside the three-day
        // window.
        long end = System.currentTimeMillis() / 1000 + 2 * 24 * 3600;
        // device and item come from DevsetTest; the key-value pairs give the camera support_cvr,
        // if_cvr and cloud_status of 1 and the end time above.
        signIn(device("CAM7", "Porch", "device_type", 1, "support_cvr", 1, "if_cvr", 1,
                "cloud_status", 1, "cloud_end_time", end));
        DeviceItem item = item("CAM7");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MediaLauncher.launch(list, item, 0, 0, 0L);
        // The screen is built with a controller rather than open, so the test can destroy it at
        // the end.
        ActivityController<CameraPlayActivity> live = Robolectric.buildActivity(CameraPlayActivity.class, nextStarted(list)).setup();
        CameraPlayActivity screen = live.get();

        View banner = screen.findViewById(R.id.free_cloud_expiring_view);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        // The banner text must contain the device name given to signIn.
        assertTrue(((TextView) screen.findViewById(R.id.tv_free_cloud_expiring_soon)).getText().toString().contains("Porch"));

        screen.findViewById(R.id.tv_free_cloud_expiring_soon_subscribe).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Intent page = nextStarted(screen);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the end of the URL is checked: the subscription path with the camera's id as
        // physical_ids.
        assertTrue(page.getStringExtra("load_url").endsWith("subscription?physical_ids=CAM7"));
        live.pause().stop().destroy();
        // the banner leaves greenrobot's default bus with its screen
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(banner));
    }
}
