/*
 * Callback interface through which a player reports play-time ranges, play results, stream and
 * channel switches, readiness, device status and PlaybackView.PlaybackStatus changes, most of them
 * tagged with a device type.
 */
package com.cydedex.ui.media.playback;

import com.cydedex.engine.DevicePlayer;

public interface PlayerListener {
    void onPlayTimeChanged(int deviceType, int startTime, int endTime);

    void onPlayResult(int deviceType, int resultCode, boolean success, String message);

    void onStreamChanged(int stream);

    void onChannelChanged(int channel);

    void onPlayerReady(int deviceType, DevicePlayer player);

    void onDeviceStatus(int status);

    void onPlaybackStatus(int deviceType, PlaybackView.PlaybackStatus status);
}
