/*
 * Hosts one player fragment in fl_player and passes the player's events to the views around it.
 * initViewsAndEvents reads the extras and calls switchMode only on a fresh start; switchMode
 * builds a live or playback fragment, registers the activity as its listener at index 0 and
 * commits it synchronously. When the fragment reports onPlayerReady, the activity keeps the player
 * and hands fragment and player to the play view and the action bar, and to the expiring banner
 * once a cloud-list request answers. Status and result callbacks are copied to the bar and the
 * play view, and bar buttons act only after a player has been reported.
 */
package com.cydedex.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.ui.media.multichannel.ChannelLiveFragment;
import com.cydedex.ui.media.multichannel.MultiCameraPlayActivity;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.playback.PlayerListener;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;
import com.cydedex.ui.media.view.CameraActionBarView;
import com.cydedex.ui.media.view.CameraPlayFreeCloudExpiringView;
import com.cydedex.ui.media.view.CameraPlayView;
import com.cydedex.api.CloudListRequest;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.manager.CloudDeviceManager;

/**
 * A camera's player: live view or playback of "device_item" on "channel", by "play_mode" (0 live,
 * 1 the device's card, 2 the cloud, from "start_time", in ms). Over live video the bar switches the
 * stream, full screen and the multi-screen page; under it the buttons snap, record, sound and talk.
 */
public class CameraPlayActivity extends BaseActivity implements PlayerListener, MessageListener {

    /**
     * Read from the extras before any fragment is built; switchMode passes it to the fragment it
     * creates, and the multi-screen intent forwards it.
     */
    protected DeviceItem deviceItem;
    protected int channel;
    protected BasePreviewFragment playFragment;
    /**
     * Null until the fragment calls onPlayerReady; while it is null, onStatusChanged ignores every
     * bar button.
     */
    protected DevicePlayer player;
    protected CameraActionBarView actionBarView;
    protected CameraPlayView playView;
    protected CameraPlayFreeCloudExpiringView expiringView;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.media_activity_camera_play);
        deviceItem = getSerializeFromExtra("device_item");
        channel = getIntFromExtra("channel", 0);
        setTitle(deviceItem.getDeviceName());
        actionBarView = (CameraActionBarView) findViewById(R.id.camera_action_view);
        playView = (CameraPlayView) findViewById(R.id.camera_play_view);
        expiringView = (CameraPlayFreeCloudExpiringView) findViewById(R.id.free_cloud_expiring_view);
        // After recreation the fragment manager restores the previous fragment, so none is built
        // here; playFragment and player are then filled when that fragment reports onPlayerReady.
        if (savedInstanceState == null) switchMode(getIntFromExtra("play_mode", 0));
    }

    /** 0 live; 1 the card and 2 the cloud, from "start_time". */
    public void switchMode(int mode) {
        BasePreviewFragment fragment;
        // Any mode other than 0 takes the playback branch and is stored unchanged as play_type.
        if (mode == 0) {
            fragment = ChannelLiveFragment.create(deviceItem, channel, 0);
        } else {
            fragment = PlaybackFragment.newInstance(deviceItem);
            // getArguments is not null here because newInstance has already set the bundle; the
            // host adds its keys to that same bundle before the commit.
            fragment.getArguments().putInt("play_type", mode);
            // A missing start_time gives 0, which the playback fragment turns into the start of
            // the device's current day.
            fragment.getArguments().putLong("start_time", getIntent().getLongExtra("start_time", 0L));
        }
        // The live bar shows only for mode 0; playback brings its own time axis and status views.
        actionBarView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        // Set before the commit, so the fragment's onCreate finds a listener already present and
        // keeps this one at index 0.
        fragment.setPlayerListener(0, this);
        playFragment = fragment;
        showFragment(fragment);
    }

    protected void showFragment(Fragment fragment) {
        // commitNow runs the transaction synchronously, so the new fragment is attached before
        // switchMode returns; replace drops whatever fragment held fl_player.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_player, fragment).commitNow();
    }

    @Override
    public void onPlayerReady(int deviceType, DevicePlayer player) {
        this.player = player;
        // Re-read from the container because after recreation switchMode never ran and the field
        // would still be null.
        playFragment = (BasePreviewFragment) getSupportFragmentManager().findFragmentById(R.id.fl_player);
        playView.startPlayback(playFragment, player, this);
        actionBarView.startPlayback(playFragment, player, this);
        // Runs on every ready call, each time with a fresh cloud-list request.
        showCloudExpiring();
    }

    /** The banner reads the device's cloud plan as the cloud tells it now. */
    private void showCloudExpiring() {
        // Captured now so the banner gets the fragment and player of this ready call, even if a
        // later switchMode replaces the fields before the request answers.
        final BasePreviewFragment fragment = playFragment;
        final DevicePlayer current = player;
        CloudListRequest.requestCloudList(null, new CloudListRequest.CloudListCallback() {
            @Override
            public void onResult(int result, java.util.List<CloudDeviceItem> items, String requestId) {
                // A null list leaves the manager's previous cloud devices in place, and the banner
                // still starts.
                if (items != null) CloudDeviceManager.getInstance().setCloudDevices(items);
                // Skipped once the activity is finishing, since the answer can arrive after the
                // user has left.
                if (!isFinishing()) expiringView.startPlayback(fragment, current, CameraPlayActivity.this);
            }
        });
    }

    @Override
    public void onPlaybackStatus(int deviceType, PlaybackView.PlaybackStatus status) {
        actionBarView.setPlaybackStatus(status);
        playView.setPlaybackStatus(status);
    }

    @Override
    public void onPlayResult(int deviceType, int resultCode, boolean success, String message) {
        actionBarView.onResult2(resultCode, success, message);
        playView.onResult2(resultCode, success, message);
    }

    @Override
    public void onPlayTimeChanged(int deviceType, int startTime, int endTime) {
    }

    @Override
    public void onStreamChanged(int stream) {
    }

    @Override
    public void onChannelChanged(int channel) {
    }

    @Override
    public void onDeviceStatus(int status) {
    }

    /** The bar's buttons. */
    @Override
    public void onStatusChanged(int item) {
        if (player == null) return;
        if (item == CameraActionBarView.ITEM_STREAM) {
            // Alternates between streams 2 and 1; any other current value, such as 0, goes to 2.
            player.changeStream(player.getStream() == 2 ? 1 : 2);
        } else if (item == CameraActionBarView.ITEM_FULL_SCREEN) {
            playFragment.enterFullscreen();
        } else if (item == CameraActionBarView.MULTI_SCREEN) {
            // The multi-screen page gets the same device and channel and opens the group of four
            // that holds this channel.
            Intent intent = new Intent(this, MultiCameraPlayActivity.class);
            intent.putExtra("device_item", deviceItem);
            intent.putExtra("channel", channel);
            startActivity(intent);
        }
    }

    @Override
    public void handleMessage(int messageId, Message message) {
    }
}
