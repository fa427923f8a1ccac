/*
 * Builds a DevicePlayer for the device's channel. In onActivityCreated it binds the time axis and
 * status views, reports the player to the host, and starts playback unless cloud playback is
 * unavailable. playFrom seeks the axis, starts the player in the current play type at the given
 * millisecond and marks the status as starting. setStatus copies each status to both views and to
 * the host listener. Player callbacks move the status and the axis, the play button pauses or
 * resumes, and messages 256 and 268435456 restart playback from a new time.
 */
package com.cydedex.ui.media;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.common.DateData;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView.PlaybackStatus;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;
import com.cydedex.ui.media.view.CameraPlaybackTimeView;
import com.cydedex.ui.media.view.CameraStatusView;

import java.util.SimpleTimeZone;

/**
 * Recorded video of "device_item" on a day's time axis, from the device's card ("play_type" 1) or
 * the cloud (2), from "start_time" (ms; 0: the start of today). The alarms of the day show under
 * the axis; dragging the axis or tapping an alarm plays from there. Cloud playback needs the
 * device's cloud service (support_cvr 1 and if_cvr 1 or 2).
 */
public class PlaybackFragment extends BasePreviewFragment implements MessageListener {

    private CameraPlaybackTimeView timeView;
    private CameraStatusView statusView;

    /**
     * The device goes into the arguments so the base class's onCreate can read it back into
     * deviceItem; the host adds play_type and start_time to this bundle before committing.
     */
    public static PlaybackFragment newInstance(DeviceItem device) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.media_fragment_playback, container, false);
    }

    @Override
    protected VideoPlayer createPlayer(Bundle savedInstanceState) {
        return new DevicePlayer(deviceItem, getChannel());
    }

    @Override
    protected AbsPlayView createPlayView(View rootView) {
        return (AbsPlayView) rootView.findViewById(R.id.yuv_player_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // the views first: the player's set-up already reports its state
        timeView = (CameraPlaybackTimeView) findViewById(R.id.playback_time_view);
        statusView = (CameraStatusView) findViewById(R.id.camera_status_view);
        super.onActivityCreated(savedInstanceState);
        DevicePlayer devicePlayer = getPlayer();
        timeView.startPlayback(this, devicePlayer, this);
        statusView.startPlayback(this, devicePlayer, this);
        // The host is told before playback starts, so its bar and views are bound to the player
        // before the first status arrives through setStatus.
        if (playerListener != null) playerListener.onPlayerReady(playerIndex, devicePlayer);
        // Example: support_cvr 1 with if_cvr 0 shows the not-subscribed status, and support_cvr 0
        // shows the no-cloud-record status; in both cases nothing is played.
        if (getPlayType() == 2 && (deviceItem.support_cvr != 1 || (deviceItem.if_cvr != 1 && deviceItem.if_cvr != 2))) {
            setStatus(deviceItem.support_cvr == 1 ? PlaybackStatus.STATUS_NOT_SUB_CLOUD_SERVICE : PlaybackStatus.STATUS_NO_RECORD_CLOUD_NOW);
            return;
        }
        long start = getArguments().getLong("start_time", 0L);
        // The current time is shifted by the device's offset (offset_seconds 3600 adds 3,600,000
        // ms) and cut to the beginning of that day in GMT, so "today" is the device's day, not the
        // phone's.
        playFrom(start != 0 ? start : new DateData(System.currentTimeMillis() + deviceItem.offset_seconds * 1000L,
                new SimpleTimeZone(0, "GMT")).getBeginMillis());
    }

    private int getPlayType() {
        // Defaults to 1, the card, when the host set no play_type.
        return intFromArguments("play_type", 1);
    }

    private void playFrom(long millis) {
        timeView.seekTo(millis);
        ((DevicePlayer) getPlayer()).startPlayback(getPlayType(), millis);
        setStatus(PlaybackStatus.STATUS_START_PLAY);
    }

    private void setStatus(PlaybackStatus status) {
        timeView.setPlaybackStatus(status);
        statusView.setPlaybackStatus(status);
        // playerIndex is the index the host gave in setPlayerListener; it is 0 in the camera
        // player.
        if (playerListener != null) playerListener.onPlaybackStatus(playerIndex, status);
    }

    @Override
    public void OnAbsoluteTime(int time) {
        // Division binds before subtraction, so only the axis's begin time is turned from ms into
        // seconds; with a begin of 1,700,000,000,000 ms and a time of 1,700,000,090 the offset is
        // 90 seconds into the axis.
        final int offset = (int) (time - timeView.getTimeAxisView().getBeginTime() / 1000);
        // Posted so the axis is moved on the view's UI thread, whichever thread reports the time.
        timeView.post(new Runnable() {
            @Override
            public void run() {
                if (timeView != null) timeView.seekToSecond(offset);
            }
        });
    }

    @Override
    public void onPlayStateChanged(int state, boolean result, String descr) {
        if (!isUiReady()) return;
        timeView.onResult2(state, result, descr);
        if (playerListener != null) playerListener.onPlayResult(playerIndex, state, result, descr);
        // A failed start (state 1) marks failure; a first frame (state 16) marks playing and then
        // asks for the alert view, in that order.
        if (state == 1 && !result) setStatus(PlaybackStatus.STATUS_PLAY_FAILED);
        if (state == 16 && result) {
            setStatus(PlaybackStatus.STATUS_DO_PLAYING);
            setStatus(PlaybackStatus.STATUS_SHOW_ALERT_VIEW);
        }
    }

    @Override
    public void onStatus(int status, int state) {
        // Only status 1 is handled: state 4 maps to paused and state 6 to resumed, and any other
        // state leaves the status unchanged.
        if (!isUiReady() || status != 1) return;
        if (state == 4) setStatus(PlaybackStatus.STATUS_PAUSE_PLAYING);
        if (state == 6) setStatus(PlaybackStatus.STATUS_RESUME_PLAYING);
    }

    @Override
    public void onError(int id, String data) {
        if (!isUiReady()) return;
        timeView.onError(id, data);
        // Error id 2 is shown as finished; every other id is shown as a broken connection.
        setStatus(id == 2 ? PlaybackStatus.STATUS_PLAY_FINISHED : PlaybackStatus.STATUS_CONNECTION_BROKEN);
    }

    @Override
    public boolean isPlaybackReady() {
        VideoPlayer videoPlayer = getPlayer();
        // False with no player; true only in play states 3 and 4.
        return videoPlayer != null && (videoPlayer.getPlayState() == 3 || videoPlayer.getPlayState() == 4);
    }

    /** 128: the play button. */
    @Override
    public void onStatusChanged(int newStatus) {
        VideoPlayer videoPlayer = getPlayer();
        if (newStatus != 128 || videoPlayer == null) return;
        // Play state 3 pauses; every other state, including 4, calls resumePlay.
        if (videoPlayer.getPlayState() == 3) videoPlayer.pausePlay(); else videoPlayer.resumePlay();
    }

    /** 256 and 268435456: play from the time in msg.obj (ms). */
    @Override
    public void handleMessage(int messageId, Message message) {
        // The instanceof check also rejects a null obj, so it is never unboxed into playFrom.
        if ((messageId == 256 || messageId == 268435456) && message.obj instanceof Long) {
            playFrom((Long) message.obj);
        }
    }

    @Override
    public void onDestroyView() {
        if (timeView != null) timeView.release();
        super.onDestroyView();
    }
}
