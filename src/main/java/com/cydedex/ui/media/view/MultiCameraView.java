package com.cydedex.ui.media.view;

import android.content.res.Configuration;
import android.os.Message;

import com.cydedex.engine.DevicePlayer;
import com.cydedex.ui.media.playback.PlaybackView;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of the multi-camera page that follow the selected channel: what the page tells it
 * goes to each of them.
 */
public class MultiCameraView {

    private final List<PlaybackView> views = new ArrayList<>();

    public void addView(PlaybackView view) {
        if (view != null) views.add(view);
    }

    public void handleMessage(int what, Message msg) {
        for (PlaybackView view : views) view.handleMessage2(what, msg);
    }

    public void setPlayer(DevicePlayer player) {
        for (PlaybackView view : views) view.setPlayer(player);
    }

    /** Playback time of the selected channel; live views show none. */
    public void onPlayTimeChanged(int time, int recordType) {
    }

    public void setPlaybackStatus(PlaybackView.PlaybackStatus status) {
        for (PlaybackView view : views) view.setPlaybackStatus(status);
    }

    public void onPlayResult(int result, boolean success, String message) {
        for (PlaybackView view : views) view.onResult2(result, success, message);
    }

    public void onConfigChanged(Configuration config) {
        for (PlaybackView view : views) view.onConfigChanged(config);
    }

    public void release() {
        for (PlaybackView view : views) view.release();
        views.clear();
    }
}
