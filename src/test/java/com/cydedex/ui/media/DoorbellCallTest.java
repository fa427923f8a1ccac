/*
 * Plays out a doorbell call on DoorbellCameraPlayActivity. ring opens the screen with a ringing
 * intent, the way the main screen does for a push, and waits for play state 3 with the calling
 * view shown. The test accepts the call and checks call state 2, with audio and talk at 3. It then
 * tears the screen down and expects state 0, rings again and refuses. CallingController is a
 * shared singleton, so hangUp stops its call after each test.
 */
package com.cydedex.ui.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.ui.media.doorbell.CallingController;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A doorbell call: answered (sound and talk open), refused, and ended by leaving the screen. */
public class DoorbellCallTest extends CloudTest {

    /**
     * Kept so the test can drive the screen's lifecycle; each call to ring replaces it.
     */
    private ActivityController<DoorbellCameraPlayActivity> controller;

    /** The call screen as the main screen opens it for a ringing push. */
    private DoorbellCameraPlayActivity ring() {
        DeviceItem bell = CameraPlayTest.camera("BELL1");
        // Type 3 sets the bell apart from the camera helper's default type 1.
        bell.device_type = 3;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoorbellCameraPlayActivity.class);
        intent.putExtra("device_item", bell);
        // call_state 1 opens the screen in the ringing state that ring then asserts as call state
        // 1.
        intent.putExtra("call_state", 1);
        controller = Robolectric.buildActivity(DoorbellCameraPlayActivity.class, intent).setup();
        DoorbellCameraPlayActivity screen = controller.get();
        waitFor(() -> screen.player != null && screen.player.getPlayState() == 3);
        assertEquals(1, CallingController.getInstance().getCallState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_calling_view).getVisibility());
        return screen;
    }

    @After
    public void hangUp() {
        // The singleton outlives each test, so a call left open would carry its state into the
        // next test.
        CallingController.getInstance().stopCalling2();
    }

    @Test
    public void answerRefuseAndEnd() {
        DoorbellCameraPlayActivity screen = ring();
        DevicePlayer player = screen.player;
        screen.findViewById(R.id.calling_tv_accept).performClick();
        assertEquals(2, CallingController.getInstance().getCallState());
        waitFor(() -> player.getAudioState() == 3 && player.getTalkState() == 3);
        // leaving the screen ends the call
        controller.pause().stop().destroy();
        controller = null;
        assertEquals(0, CallingController.getInstance().getCallState());
        waitFor(() -> player.getTalkState() == 0);

        screen = ring();
        // Refusing sets state 0 at once and hides the calling view without leaving the screen.
        screen.findViewById(R.id.calling_tv_refuse).performClick();
        assertEquals(0, CallingController.getInstance().getCallState());
        assertEquals(View.GONE, screen.findViewById(R.id.camera_calling_view).getVisibility());
        controller.pause().stop().destroy();
    }
}
