package com.cydedex.ui.media.playback;

import android.content.res.Configuration;
import android.os.Message;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.protocol.CommandCallback;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

/**
 * Set up by startPlayback, then updated through the setters; release ends its use. As a
 * CommandCallback it also receives command results.
 */
public interface PlaybackView extends CommandCallback {
    void release();

    //Playback view initialization
    void startPlayback(BasePreviewFragment fragment, DevicePlayer player, MessageListener listener);

    //Configuration changed
    void onConfigChanged(Configuration config);

    //Update data
    void setDevice(DeviceItem deviceItem);

    //Handle messages
    void handleMessage2(int messageId, Message message);

    //Set playing status
    void setPlayStatus(int status);

    //Update player
    void setPlayer(DevicePlayer player);

    //Set stream
    void setStream(int stream);

    //Update playback status
    void setPlaybackStatus(PlaybackStatus status);

    /**
     * ordinal() follows declaration order, so inserting a constant shifts every later value. New
     * states belong at the end.
     */
    enum PlaybackStatus {
        STATUS_INITIAL,//The initial state of the interface (when not all models are loaded)
        STATUS_INIT_DATE,//Initialize the date
        STATUS_CHANGE_DATE,//changing date
        STATUS_REFRESH_DEV_INFO,//Refresh device information
        STATUS_UPDATE_DEV_INFO,//Update device information
        STATUS_START_PLAY,//start playing
        STATUS_DO_PLAYING,//playing
        STATUS_DO_WAKE_UP,//do wake up
        STATUS_PAUSE_PLAYING,//Pause playback
        STATUS_RESUME_PLAYING,//continue to play
        STATUS_STOP_PLAYING, //Stop playing
        STATUS_PLAY_FINISHED,//播放完成
        STATUS_DRAG_TIME,//drag time
        STATUS_CHANGE_STREAM,//switch stream
        STATUS_OFFLINE,//The device is offline
        STATUS_PERMISSION_LIMITED,//Insufficient device permissions
        STATUS_CAMERA_OFF,//The device is not turned on
        STATUS_CAMERA_OPENING,//Device is opening
        STATUS_CAMERA_OPEN_FAILED,//Failed to open device
        STATUS_CONNECTION_BROKEN,//Connection broken off
        STATUS_CONNECTED_TIME_OUT,//Connect timeout
        STATUS_PLAY_FAILED,//Playback failed
        STATUS_WAKE_UP_FAILED,//Failed to wake up
        STATUS_SLEEP,
        STATUS_RECORD_BROKEN,//Recording is broken
        STATUS_NO_RECORD,//no recording
        STATUS_GET_RECORD_FAILED,//Failed to get recording
        STATUS_NOT_SUB_CLOUD_SERVICE,//The user has not subscribed to the service
        STATUS_SUB_CLOUD_SERVICE_EXPIRED,//Subscribed service expired
        STATUS_NO_RECORD_CLOUD,//No cloud recording
        STATUS_NO_RECORD_CLOUD_NOW,//No cloud recordings at this time
        STATUS_NETWORK_UNAVAILABLE,//Network unavailable 
        STATUS_SHOW_ALERT_VIEW,//Show alert view
        STATUS_HIDE_ALERT_VIEW,//Hide alert view
        /**
         * These two name the codec to decode, while STATUS_START_PLAY names none.
         */
        STATUS_START_PLAY_H264, //start decode h264 stream
        STATUS_START_PLAY_H265, //start decode h265 stream;
    }
}
