package com.cydedex.ui.media.snapshot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.ui.media.playback.PlayerListener;

/**
 * A page that plays one channel of "device_item" ("channel", 0 by default) and carries the player's
 * views: it answers what they ask about the device and the play state, and turns the player's
 * results into onPlayStateChanged.
 */
public abstract class BasePreviewFragment extends SnapshotRecordFragment {

    public DeviceItem deviceItem;
    /** Told about the player and its state; the host activity when it listens and none was set. */
    protected PlayerListener playerListener;
    /** The page's place among its host's players (a multi-camera slot). */
    protected int playerIndex;
    private final Handler timers = new Handler(Looper.getMainLooper());

    public void setPlayerListener(int index, PlayerListener listener) {
        playerIndex = index;
        playerListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        if (playerListener == null && getActivity() instanceof PlayerListener) {
            playerListener = (PlayerListener) getActivity();
        }
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public int getChannel() {
        return intFromArguments("channel", 0);
    }

    /** Results of the player: 1 start, 16 first frame, 5 stream changed... */
    @Override
    public void onResult2(int type, boolean isON, String value) {
        super.onResult2(type, isON, value);
        onPlayStateChanged(type, isON, value);
    }

    /** A result of the player, on the main thread. */
    public void onPlayStateChanged(int state, boolean result, String descr) {
    }

    /** The page went out of sight (another page covers it). */
    public void onPageHidden() {
    }

    /** Runs listener once, delayMillis from now, on the main thread. */
    protected void startTimer(final CountdownTimer.TimerListener listener, int delayMillis) {
        timers.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUiReady()) listener.onTimer(1);
            }
        }, delayMillis);
    }

    @Override
    public void onDestroy() {
        timers.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isDeviceOnline() {
        return deviceItem != null && deviceItem.isOnline();
    }

    /** Live video is showing. */
    public boolean isPreviewing() {
        return isPlaying();
    }

    /** Playback is loaded and can be played or sought. */
    public boolean isPlaybackReady() {
        return false;
    }

    public boolean isCameraOn() {
        return deviceItem != null && deviceItem.isDeviceon();
    }

    /** The device holds its stream back (asleep). */
    public boolean isStreamSuspended() {
        return false;
    }

    /** 1 on, 0 off. */
    public int getCameraState() {
        return isCameraOn() ? 1 : 0;
    }

    public boolean canShowActionBar() {
        return true;
    }

    public boolean isStreamSwitchable() {
        return isPlaying();
    }

    public boolean canToggleControls() {
        return true;
    }

    public boolean isAudioEnabled() {
        return isPlaying();
    }

    /** The user started dragging the playback time. */
    public void onSeekStarted() {
    }

    public void toggleAudio() {
        if (isPlaying()) togglePlayback();
    }

    public void enterFullscreen() {
        if (activity != null) activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
