/*
 * Four buttons act on a DevicePlayer for the channel of a BasePreviewFragment, and both are handed
 * over by startPlayback before any tap can do anything. All four buttons are enabled only while
 * setPlaybackStatus reports STATUS_DO_PLAYING. Their selected marks follow the codes the page
 * passes back through onResult2 and onStatus, not the taps themselves. The clip path chosen when
 * recording starts is kept so that the saved-clip toast can name it.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydedex.R;
import com.cydedex.data.MediaItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

/**
 * The buttons under a camera's live video: snapshot, record a clip, sound on/off and talk. They
 * work while the video plays.
 */
public class CameraPlayView extends LinearLayout implements View.OnClickListener, PlaybackView {

    private final ImageView snapshotItem, recordItem, soundItem, talkItem;
    private BasePreviewFragment playContext;
    /**
     * setPlayer can replace this later while playContext stays the same, so taps then act on the
     * new player.
     */
    private DevicePlayer player;
    /** The clip being recorded, while recording. */
    private String recordPath;

    public CameraPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.media_view_camera_play, this);
        snapshotItem = (ImageView) findViewById(R.id.iv_snapshot);
        recordItem = (ImageView) findViewById(R.id.iv_record);
        soundItem = (ImageView) findViewById(R.id.iv_sound);
        talkItem = (ImageView) findViewById(R.id.iv_talk);
        snapshotItem.setOnClickListener(this);
        recordItem.setOnClickListener(this);
        soundItem.setOnClickListener(this);
        talkItem.setOnClickListener(this);
        // All buttons start disabled until a status of STATUS_DO_PLAYING arrives.
        setItemsEnabled(false);
    }

    /** The camera turns (pan/tilt) when its capability bit 4 is set. */
    public static boolean isPtzSupported(DeviceItem item) {
        return item.isExtendValid(4, false);
    }

    /** A pan-only camera (capability bit 6) turns left and right, not up and down. */
    public static boolean isPanOnly(DeviceItem item) {
        return item.isExtendValid(6, false);
    }

    @Override
    public void startPlayback(BasePreviewFragment fragment, DevicePlayer player, MessageListener listener) {
        playContext = fragment;
        this.player = player;
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored when no player has been given yet or when its play state is anything
        // but 3.
        if (player == null || player.getPlayState() != 3) return;
        DeviceItem item = playContext.getDeviceItem();
        int id = v.getId();
        if (id == R.id.iv_snapshot) {
            // The snapshot file name comes from FileUtil for this device id and the fragment's
            // current channel.
            String path = FileUtil.createFileName(item.physical_id, playContext.getChannel());
            playContext.snapshot(new MediaItem(path, 0, item.getDeviceName(), item.physical_id,
                    playContext.getChannel(), item.channelCount(), item.device_version), null);
        } else if (id == R.id.iv_record) {
            // A record state of 0 starts a new clip, and any other value stops the current one.
            // The clip name is the snapshot name with ".jpg" replaced by ".zrec", so "a.jpg"
            // becomes "a.zrec". A name without ".jpg" is used unchanged.
            if (player.getRecordState() == 0) {
                recordPath = FileUtil.createFileName(item.physical_id, playContext.getChannel()).replace(".jpg", ".zrec");
                player.startRecord(recordPath);
            } else {
                player.stopRecord();
            }
        } else if (id == R.id.iv_sound) {
            // Only the fragment is asked to toggle here; the button's mark is set later, when
            // result code 6 or 7 comes back.
            playContext.togglePlayback();
        } else if (id == R.id.iv_talk) {
            // A talk state of 3 stops talking and anything else starts it; the mark follows
            // onStatus code 4.
            if (player.getTalkState() == 3) player.stopTalk(); else player.startTalk();
        }
    }

    private void setItemsEnabled(boolean enabled) {
        snapshotItem.setEnabled(enabled);
        recordItem.setEnabled(enabled);
        soundItem.setEnabled(enabled);
        talkItem.setEnabled(enabled);
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status) {
        // Any status other than STATUS_DO_PLAYING disables all four buttons.
        setItemsEnabled(status == PlaybackStatus.STATUS_DO_PLAYING);
    }

    @Override
    public void onResult2(int msgCode, boolean result, String text) {
        // For codes 6 and 7 the mark is read back from the player's audio state (3 means marked)
        // rather than from result.
        if (msgCode == 6 || msgCode == 7) soundItem.setSelected(player != null && player.getAudioState() == 3);
        if (msgCode == 13) recordItem.setSelected(result);
        // Code 14 clears the record mark in every case, but the toast naming recordPath appears
        // only when result is true.
        if (msgCode == 14) {
            recordItem.setSelected(false);
            if (result) ToastUtil.showToast(getResources().getString(R.string.tip_record_saved, recordPath));
        }
    }

    @Override
    public void onStatus(int msgCode, int status) {
        // Only code 4 is handled; it marks the talk button when status is 3.
        if (msgCode == 4) talkItem.setSelected(status == 3);
    }

    @Override
    public void onError(int msgCode, String error) {
    }

    @Override
    public void release() {
    }

    @Override
    public void onConfigChanged(Configuration config) {
    }

    @Override
    public void setDevice(DeviceItem deviceItem) {
    }

    @Override
    public void handleMessage2(int messageId, Message message) {
    }

    @Override
    public void setPlayStatus(int status) {
    }

    @Override
    public void setPlayer(DevicePlayer player) {
        this.player = player;
    }

    @Override
    public void setStream(int stream) {
    }
}
