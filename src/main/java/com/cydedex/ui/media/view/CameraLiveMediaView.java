package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

/**
 * The place of the selected channel's controls on the multi-camera page (one for portrait, one for
 * landscape): startPlayback puts a fresh CameraPlayView for the channel in it.
 */
public class CameraLiveMediaView extends FrameLayout implements PlaybackView {

    private CameraPlayView controls;

    public CameraLiveMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void startPlayback(BasePreviewFragment fragment, DevicePlayer player, MessageListener listener) {
        controls = new CameraPlayView(getContext(), null);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        controls.startPlayback(fragment, player, listener);
    }

    /** Lays the controls out again after a switch. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setPlayer(DevicePlayer player) {
        if (controls != null) controls.setPlayer(player);
    }

    @Override
    public void handleMessage2(int messageId, Message message) {
        // 4096: show (msg.what 0) or hide (8) the controls, where this place is for the orientation
        if (messageId == 4096 && shows(getResources().getConfiguration())) setVisibility(message.what);
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status) {
        if (controls != null) controls.setPlaybackStatus(status);
    }

    @Override
    public void onResult2(int msgCode, boolean result, String text) {
        if (controls != null) controls.onResult2(msgCode, result, text);
    }

    @Override
    public void onStatus(int msgCode, int status) {
        if (controls != null) controls.onStatus(msgCode, status);
    }

    @Override
    public void onError(int msgCode, String error) {
    }

    @Override
    public void release() {
    }

    @Override
    public void onConfigChanged(Configuration config) {
        setVisibility(shows(config) ? VISIBLE : GONE);
    }

    /** The portrait place shows in portrait, the landscape one (camera_media_view_land) in landscape. */
    private boolean shows(Configuration config) {
        return (config.orientation == Configuration.ORIENTATION_PORTRAIT) != (getId() == R.id.camera_media_view_land);
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
    }

    @Override
    public void setPlayStatus(int status) {
    }

    @Override
    public void setStream(int stream) {
    }
}
