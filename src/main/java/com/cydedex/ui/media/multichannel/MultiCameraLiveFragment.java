/*
 * Shows one page of up to four live camera channels of a device, each slot hosted by a child
 * ChannelLiveFragment. Events from the slot players arrive through playerListener, and only those
 * from the selected slot (currentIndex) are forwarded to presenter, which bundles the portrait
 * view, the landscape view and the action bar. A slot's absolute channel is multiCameraPosition *
 * 4 + slot, so page 2, slot 3 is channel 11. The arguments are read in onCreate, and the view
 * fields set in initViews must exist before initData builds the children and the presenter.
 * onStart, onConfigurationChanged and onDestroy then reach the presenter, so initData must have
 * run first.
 */
package com.cydedex.ui.media.multichannel;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.cydedex.R;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.playview.YuvImgView;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView.PlaybackStatus;
import com.cydedex.ui.media.playback.PlayerListener;
import com.cydedex.ui.media.playback.SelectionListener;
import com.cydedex.ui.media.snapshot.MediaLauncher;
import com.cydedex.ui.media.view.CameraLiveMediaView;
import com.cydedex.ui.media.view.MultiCameraActionBarView;
import com.cydedex.ui.media.view.MultiCameraView;

@SuppressLint({"ValidFragment"})
public class MultiCameraLiveFragment extends BaseFragment {
    private MultiCameraActionBarView actionBarView;
    private SelectionListener selectionListener;
    /**
     * 页序号，每页显示四个通道
     */
    private int multiCameraPosition;

    private CameraLiveMediaView landMediaView;
    private CameraLiveMediaView portMediaView;

    private View tipsView1;
    private View tipsView2;

    private YuvImgView yuvPlaceholder1;
    private YuvImgView yuvPlaceholder2;
    private YuvImgView yuvPlaceholder3;
    private YuvImgView yuvPlaceholder4;

    // One entry per slot on the page; an entry stays null when the page has fewer than four
    // channels, so loops over all slots skip nulls.
    private ChannelLiveFragment[] players = new ChannelLiveFragment[4];

    /**
     * 视图复合
     */
    private MultiCameraView presenter;
    private DeviceItem deviceItem;
    /**
     * 当前选中通道在本页中的序号
     * 默认为0
     */
    private int currentIndex = 0;

    // The third argument is stored as the selected slot within the page, not as an absolute
    // channel, and onCreate reads it back into currentIndex.
    public static MultiCameraLiveFragment newInstance(DeviceItem item, int multiCameraPosition, int channelIndex) {
        MultiCameraLiveFragment fragment = new MultiCameraLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", item);
        bundle.putSerializable("extra_multi_camera_position", multiCameraPosition);
        bundle.putSerializable("extra_current_index", channelIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    // Callback passed to the media views and the action bar in startPlayback; every message goes
    // to the presenter and to the selected slot's child before the switch below runs.
    private MessageListener playerCallback = new MessageListener() {
        @Override
        public void onStatusChanged(int status) {
            handleMessage(status, null);
        }

        @Override
        public void handleMessage(int what, Message msg) {
            presenter.handleMessage(what, msg);
            players[currentIndex].handleMessage(what, msg);

            switch (what) {
                // This code opens MediaLauncher for the selected slot's absolute channel, for
                // example page 1 slot 2 gives channel 6.
                case 33554432:
                    MediaLauncher.launch(getActivity(), deviceItem, multiCameraPosition * 4 + currentIndex, 0, 0L, 2);
                    return;
                case 8:
                    // Code 8 always applies the landscape layout, whatever the current
                    // configuration says.
                    updateLayoutForOrientation(true);
                    return;
                default:
                    return;
            }
        }
    };

    // Receives events from all slot children, tagged with the slot index given in
    // setPlayerListener; most handlers drop events whose slot is not the selected one.
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPlayerReady(int index, DevicePlayer player) {
            if (currentIndex == index)
                presenter.setPlayer(player);
        }

        @Override
        public void onDeviceStatus(int index) {
            // Unlike the other handlers, this one acts for any slot, launching with that slot's
            // own absolute channel.
            MediaLauncher.launch(getActivity(), deviceItem, multiCameraPosition * 4 + index, 0, 0L, 2);
        }

        @Override
        public void onPlayTimeChanged(int index, int time, int recordType) {
            if (currentIndex == index)
                presenter.onPlayTimeChanged(time, recordType);
        }

        @Override
        public void onPlaybackStatus(int index, PlaybackStatus status) {
            if (index == currentIndex)
                presenter.setPlaybackStatus(status);
        }

        @Override
        public void onPlayResult(int index, int result, boolean success, String errorMsg) {
            // Only results from the selected slot reach the presenter.
            if (index == currentIndex)
                presenter.onPlayResult(result, success, errorMsg);
        }

        @Override
        public void onChannelChanged(int index) {
            // The landscape view is always told about the tap: what is 8 when the tapped slot is
            // already selected, 0 otherwise.
            Logger.trace();
            Message msg = new Message();
            msg.what = index != currentIndex ? 0 : 8;
            landMediaView.handleMessage2(4096, msg);
            if (index == currentIndex) {
                return;
            }
            // 切换通道前停止当前通道的录像、声音和对讲
            DevicePlayer mPlayer = players[currentIndex].getPlayer();
            if (mPlayer.getRecordState() == 3) {
                mPlayer.stopRecord();
            }
            if (mPlayer.getAudioState() == 3) {
                mPlayer.closeSound();
            }
            if (mPlayer.getTalkState() == 3) {
                mPlayer.stopTalk();
            }
            // switchChannel sets currentIndex partway through, so the old slot is saved here and
            // restored through selectChannel if the switch throws.
            int previousIndex = currentIndex;
            try {
                switchChannel(index);
            } catch (Exception e) {
                Logger.debug("switchChannel failed: " + e);
                selectChannel(previousIndex);
            }
        }

        @Override
        public void onStreamChanged(int index) {
            if (index == currentIndex) {
                // Re-running selectChannel on the same slot rebinds the views to that slot's
                // current player after its stream changes.
                selectChannel(index);
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.media_fragment_play_live_multi, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        multiCameraPosition = intFromArguments("extra_multi_camera_position", 0);
        currentIndex = intFromArguments("extra_current_index", 0);
        Logger.debug("mInex = " + currentIndex);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Slot 0 is always created; slots 1 to 3 only when their absolute channel is below
        // channelCount. With 6 channels on page 1, slots 0 and 1 get channels 4 and 5 and slots 2
        // and 3 stay null.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        players[0] = ChannelLiveFragment.create(deviceItem, multiCameraPosition * 4, 0);
        players[0].setPlayerListener(0, playerListener);
        fragmentTransaction.replace(R.id.fl_play_1, players[0]);
        if (multiCameraPosition * 4 + 1 < deviceItem.channelCount()) {
            players[1] = ChannelLiveFragment.create(deviceItem, multiCameraPosition * 4 + 1, 1);
            players[1].setPlayerListener(1, playerListener);
            fragmentTransaction.replace(R.id.fl_play_2, players[1]);
        }
        if (multiCameraPosition * 4 + 2 < deviceItem.channelCount()) {
            players[2] = ChannelLiveFragment.create(deviceItem, multiCameraPosition * 4 + 2, 2);
            players[2].setPlayerListener(2, playerListener);
            fragmentTransaction.replace(R.id.fl_play_3, players[2]);
        }
        if (multiCameraPosition * 4 + 3 < deviceItem.channelCount()) {
            players[3] = ChannelLiveFragment.create(deviceItem, multiCameraPosition * 4 + 3, 3);
            players[3].setPlayerListener(3, playerListener);
            fragmentTransaction.replace(R.id.fl_play_4, players[3]);
        }
        fragmentTransaction.commit();
        // The presenter is built after the children and wraps the three views found in initViews,
        // so those fields must already be set.
        presenter = new MultiCameraView();
        presenter.addView(portMediaView);
        presenter.addView(landMediaView);
        presenter.addView(actionBarView);
    }


    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    // Returns a member device only for group devices with enough members to cover the selected
    // absolute channel; otherwise null.
    public DeviceItem getCurrentDevice() {
        if (deviceItem.isGroup()
                && deviceItem.devices != null
                && deviceItem.devices.size() > currentIndex + multiCameraPosition * 4)
            return deviceItem.devices.get(currentIndex + multiCameraPosition * 4);
        return null;
    }

    // Binds every view to the slot's player, marks only that slot active, then recomputes the
    // status. Unlike switchChannel it also calls setPlayer on both media views, skips refresh and
    // the device-info update, and notifies the listener before changing the active flags.
    public void selectChannel(int index) {
        currentIndex = index;
        portMediaView.removeAllViews();
        portMediaView.startPlayback(players[index], players[index].getPlayer(), playerCallback);
        landMediaView.removeAllViews();
        landMediaView.startPlayback(players[index], players[index].getPlayer(), playerCallback);
        actionBarView.startPlayback(players[index], players[index].getPlayer(), playerCallback);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(index);
        }
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null)
                players[i].setActive(false);
        }
        if (players[index] != null)
            players[index].setActive(true);
        portMediaView.setPlayer(players[index].getPlayer());
        landMediaView.setPlayer(players[index].getPlayer());
        updatePlayStatus();
    }

    // Landscape hides the tips without saving that choice, so returning to portrait shows them
    // again through showPlayTips. Each placeholder then takes the screen's aspect ratio, e.g.
    // 1920x1080 gives about 1.78; portrait fixes 16:9.
    private void updateLayoutForOrientation(boolean isLandscape) {
        if (isLandscape) {
            if (tipsView1.getVisibility() == View.VISIBLE)
                tipsView1.setVisibility(View.GONE);
            if (tipsView2.getVisibility() == View.VISIBLE)
                tipsView2.setVisibility(View.GONE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float ratio = (1.0f * dm.widthPixels) / dm.heightPixels;
            yuvPlaceholder1.setViewRatio(ratio);
            yuvPlaceholder2.setViewRatio(ratio);
            yuvPlaceholder3.setViewRatio(ratio);
            yuvPlaceholder4.setViewRatio(ratio);
        } else {
            showPlayTips();
            yuvPlaceholder1.setViewRatio(16.0f / 9.0f);
            yuvPlaceholder2.setViewRatio(16.0f / 9.0f);
            yuvPlaceholder3.setViewRatio(16.0f / 9.0f);
            yuvPlaceholder4.setViewRatio(16.0f / 9.0f);
        }
    }

    // NVR devices take the status from the selected player's play state alone; other devices first
    // check that the selected member device is online.
    private void updatePlayStatus() {
        VideoPlayer player = players[currentIndex].getPlayer();
        if (deviceItem.isNvr()) {
            presenter.setPlaybackStatus(player.getPlayState() == 3 ? PlaybackStatus.STATUS_DO_PLAYING : PlaybackStatus.STATUS_STOP_PLAYING);
        } else if (getCurrentDevice().isOnline()) {
            presenter.setPlaybackStatus(player.getPlayState() == 3 ? PlaybackStatus.STATUS_DO_PLAYING : PlaybackStatus.STATUS_STOP_PLAYING);
        } else {
            presenter.setPlaybackStatus(PlaybackStatus.STATUS_OFFLINE);
        }
    }

    // Active flags are changed before currentIndex, then each view is rebuilt and refreshed.
    // Finally STATUS_UPDATE_DEV_INFO is sent after the play status and the listener is told.
    private void switchChannel(int index) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].setActive(false);
            }
        }
        players[index].setActive(true);
        currentIndex = index;
        portMediaView.removeAllViews();
        portMediaView.startPlayback(players[currentIndex], players[currentIndex].getPlayer(), playerCallback);
        portMediaView.refresh();
        landMediaView.removeAllViews();
        landMediaView.startPlayback(players[currentIndex], players[currentIndex].getPlayer(), playerCallback);
        landMediaView.refresh();
        actionBarView.startPlayback(players[currentIndex], players[currentIndex].getPlayer(), playerCallback);
        updatePlayStatus();
        presenter.setPlaybackStatus(PlaybackStatus.STATUS_UPDATE_DEV_INFO);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(currentIndex);
        }
    }

    @Override
    protected void initViews() {
        portMediaView = (CameraLiveMediaView) findViewById(R.id.camera_media_view_port);
        landMediaView = (CameraLiveMediaView) findViewById(R.id.camera_media_view_land);
        actionBarView = (MultiCameraActionBarView)  findViewById(R.id.camera_action_view);
        tipsView1 =  findViewById(R.id.view_multi_screen_play_tips);
        tipsView2 =  findViewById(R.id.view_multi_screen_play_tips_scroll);
        yuvPlaceholder1 = (YuvImgView)  findViewById(R.id.yuv_placeholder_1);
        yuvPlaceholder2 = (YuvImgView)  findViewById(R.id.yuv_placeholder_2);
        yuvPlaceholder3 = (YuvImgView)  findViewById(R.id.yuv_placeholder_3);
        yuvPlaceholder4 = (YuvImgView)  findViewById(R.id.yuv_placeholder_4);
        // The tips are evaluated here once the views exist, before any orientation is applied.
        showPlayTips();
    }

    @Override
    protected boolean isTitleBarHidden() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onConfigChanged(getResources().getConfiguration());
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT, so any other value, including
        // undefined, is treated as landscape.
        updateLayoutForOrientation(getContext().getResources().getConfiguration().orientation != 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is released after the base class has finished its own teardown.
        presenter.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.onConfigChanged(newConfig);
        updateLayoutForOrientation(newConfig.orientation != 1);
    }


    // Two-step hint: tip 1 shows until tapped, and tip 2 shows only once tip 1 has been dismissed
    // and tip 2 has not. Both flags default to true. A tap stores false and calls this method
    // again, which hides that tip and may reveal the next one.
    private void showPlayTips() {
        if (AlarmInfoStore.getBoolean("key_is_shown_multi_screen_play_tips_1", true)) {
            tipsView1.setVisibility(View.VISIBLE);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmInfoStore.putBoolean("key_is_shown_multi_screen_play_tips_1", false);
                    showPlayTips();
                }
            });
        } else {
            tipsView1.setVisibility(View.GONE);
            tipsView1.setOnClickListener(null);
        }

        if (!AlarmInfoStore.getBoolean("key_is_shown_multi_screen_play_tips_1", true)
                && AlarmInfoStore.getBoolean("key_is_shown_multi_screen_play_tips_2", true)) {
            tipsView2.setVisibility(View.VISIBLE);
            tipsView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlarmInfoStore.putBoolean("key_is_shown_multi_screen_play_tips_2", false);
                    showPlayTips();
                }
            });
        } else {
            tipsView2.setVisibility(View.GONE);
            tipsView2.setOnClickListener(null);
        }
    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MultiCameraPlayActivity) {
            if (((MultiCameraPlayActivity) activity).handleBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }
}
