package com.cydedex.ui.media;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.SbellPlayer;
import com.cydedex.ui.media.doorbell.CallingController;
import com.cydedex.ui.media.view.CameraCallingView;

/**
 * A doorbell's player, opened by its call: "device_item" and "call_state" (1 ringing). While the
 * call rings, the answer, refuse and voice-message bar shows instead of the live bar.
 */
public class DoorbellCameraPlayActivity extends CameraPlayActivity {

    private CameraCallingView callingView;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        callingView = null;
        if (getIntFromExtra("call_state", 0) == 1) CallingController.getInstance().startCalling(this);
        super.initViewsAndEvents(savedInstanceState);
    }

    @Override
    public void onPlayerReady(int deviceType, DevicePlayer player) {
        super.onPlayerReady(deviceType, player);
        callingView = (CameraCallingView) findViewById(R.id.camera_calling_view);
        CallingController.getInstance().setPlayer((SbellPlayer) player);
        callingView.startPlayback(playFragment, player, this);
        callingView.setPlayStatus(CallingController.getInstance().getCallState() == 1 ? 1 : 0);
        actionBarView.onConfigChanged(getResources().getConfiguration());
    }

    /** The call ended (refused, or hung up). */
    public void onCallEnded() {
        if (callingView != null) callingView.setPlayStatus(0);
        actionBarView.onConfigChanged(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        if (callingView != null && CallingController.getInstance().getCallState() != 0) callingView.release();
        super.onDestroy();
    }
}
