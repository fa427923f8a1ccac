/*
 * Creates a player for one channel and starts live video as soon as the fragment's activity is
 * created. onActivityCreated reads the slot index, binds the status view and makes a tap on the
 * picture report the slot to the host. It then reports the player and calls startLive, which
 * checks that the device is online before starting the stream. Player results and errors become
 * statuses that go to both the status view and the host listener, and the status view's retry
 * message calls startLive again. setActive and handleMessage let a multi-camera host mark the slot
 * and pass controls through.
 */
package com.cydedex.ui.media.multichannel;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.SbellPlayer;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView.PlaybackStatus;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;
import com.cydedex.ui.media.view.CameraStatusView;

/**
 * Live video of one channel ("channel") of "device_item", with its status over it: alone in the
 * camera's player, or in one slot ("extra_index") of the multi-camera page.
 */
public class ChannelLiveFragment extends BasePreviewFragment implements MultiChannelController {

    private CameraStatusView statusView;

    /**
     * index is stored as extra_index and, once the activity is created, replaces the index given
     * by setPlayerListener; the single camera player passes 0.
     */
    public static ChannelLiveFragment create(DeviceItem item, int channel, int index) {
        ChannelLiveFragment fragment = new ChannelLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", item);
        bundle.putInt("channel", channel);
        bundle.putInt("extra_index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Given to the status view instead of the host, so a tap on the status retries this slot only;
     * onStatusChanged is ignored.
     */
    private final MessageListener statusListener = new MessageListener() {
        @Override
        public void onStatusChanged(int newStatus) {
        }

        @Override
        public void handleMessage(int messageId, Message message) {
            // 524288: the status icon was tapped, so try again
            if (messageId == 524288) startLive();
        }
    };

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.media_fragment_channel_live, container, false);
    }

    @Override
    protected VideoPlayer createPlayer(Bundle savedInstanceState) {
        // a doorbell's own handle carries the call and its sound, a second one its video
        if (deviceItem.isDoorbell()) return new SbellPlayer(deviceItem, deviceItem, getChannel());
        return new DevicePlayer(deviceItem, getChannel());
    }

    @Override
    protected AbsPlayView createPlayView(View rootView) {
        return (AbsPlayView) rootView.findViewById(R.id.yuv_player_view);
    }

    @Override
    public <T extends VideoPlayer> T getPlayer() {
        return super.getPlayer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read after super and falls back to the current index when extra_index is missing, so a
        // slot created without it keeps its listener index.
        playerIndex = intFromArguments("extra_index", playerIndex);
        statusView = (CameraStatusView) findViewById(R.id.camera_status_view);
        statusView.startPlayback(this, (DevicePlayer) player, statusListener);
        // a tap on the picture selects this slot
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) playerListener.onChannelChanged(playerIndex);
            }
        });
        // The host is told before startLive, so the first status it receives belongs to a player
        // it already knows.
        if (playerListener != null) playerListener.onPlayerReady(playerIndex, (DevicePlayer) player);
        startLive();
    }

    private void startLive() {
        DevicePlayer devicePlayer = getPlayer();
        // With no player yet there is nothing to start, which also covers a retry that arrives
        // early.
        if (devicePlayer == null) return;
        // An offline device gets the offline status and no stream request; each retry checks
        // again.
        if (!deviceItem.isOnline()) {
            setStatus(PlaybackStatus.STATUS_OFFLINE);
            return;
        }
        if (devicePlayer instanceof SbellPlayer) {
            // A doorbell player restarts by re-selecting its current stream; any other player
            // starts playing on its current stream.
            devicePlayer.changeStream(devicePlayer.getStream());
        } else {
            devicePlayer.startPlay(devicePlayer.getStream());
        }
        setStatus(PlaybackStatus.STATUS_START_PLAY);
    }

    private void setStatus(PlaybackStatus status) {
        if (statusView != null) statusView.setPlaybackStatus(status);
        if (playerListener != null) playerListener.onPlaybackStatus(playerIndex, status);
    }

    @Override
    public void onPlayStateChanged(int state, boolean result, String descr) {
        if (!isUiReady()) return;
        if (playerListener != null) playerListener.onPlayResult(playerIndex, state, result, descr);
        // Every result goes to the host first. A failed start (1) marks failure, a first frame
        // (16) marks playing and tells the host the stream changed, and a successful stream change
        // (5) marks playing again.
        if (state == 1 && !result) setStatus(PlaybackStatus.STATUS_PLAY_FAILED);
        if (state == 16 && result) {
            setStatus(PlaybackStatus.STATUS_DO_PLAYING);
            if (playerListener != null) playerListener.onStreamChanged(playerIndex);
        }
        if (state == 5 && result) setStatus(PlaybackStatus.STATUS_DO_PLAYING);
    }

    @Override
    public void onError(int id, String data) {
        // Only error id 1 changes the status; other ids are ignored here.
        if (isUiReady() && id == 1) setStatus(PlaybackStatus.STATUS_CONNECTION_BROKEN);
    }

    /** The selected slot plays its sound; the others are silent. */
    public void setActive(boolean active) {
        // getView is null before the view exists or after it is gone, and then the selection mark
        // is skipped.
        if (getView() != null) getView().setSelected(active);
        VideoPlayer videoPlayer = getPlayer();
        // Deselecting closes sound only when the audio state is 3; selecting never opens sound
        // here.
        if (!active && videoPlayer != null && videoPlayer.getAudioState() == 3) videoPlayer.closeSound();
    }

    /** A message of the page's controls, which the status over the video also gets. */
    public void handleMessage(int what, Message msg) {
        if (statusView != null) statusView.handleMessage2(what, msg);
    }
}
