package com.cydedex.engine;

import com.libcore.ClientCore;
import com.libcore.ZEventCode;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.util.Logger;

/**
 * Plays one channel of a device through the camera SDK: live (play mode 0), from the device's card
 * (1) or from the cloud (2), from a start time. It also turns the camera and talks back.
 */
public class DevicePlayer extends NetPlayer {

    protected final DeviceItem deviceItem;
    protected final int channel;
    /** 0 live, 1 the device's card, 2 the cloud. */
    protected int playMode = 0;
    /** Where playback starts, in seconds since 1970. */
    protected long playbackStart = 0;
    private int talkState = 0;

    public DevicePlayer(DeviceItem deviceItem, int channel) {
        this.deviceItem = deviceItem;
        this.channel = channel;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    @Override
    protected int createHandle(int type) {
        return ClientCore.CreateHandle(this, deviceItem.physical_id, channel);
    }

    @Override
    protected void startPlay(StreamRequest req) {
        NetStreamRequest request = (NetStreamRequest) req;
        switch (playMode) {
            case 1:
                ClientCore.StartPlayBack(handle, request.timeout, String.valueOf(playbackStart), request.host,
                        request.port, request.streamType, 0);
                break;
            case 2:
                ClientCore.StartCloudPlay(handle, request.timeout, String.valueOf(playbackStart));
                break;
            default:
                ClientCore.StartRealPlay(handle, request.timeout, request.streamType, request.host, request.port, 0);
                break;
        }
    }

    /** Starts the stream (1 or 2) in the current play mode; state 1 until the first frame. */
    public void startPlay(int streamType) {
        NetStreamRequest request = new NetStreamRequest();
        request.streamType = streamType;
        request.set(deviceItem.upnp_ip, deviceItem.upnp_port);
        stream = streamType;
        startPlay(request);
        playState = 1;
        if (listener != null) listener.onStatus(1, 1);
    }

    /** Plays from the card (mode 1) or the cloud (mode 2) from startMillis. */
    public void startPlayback(int mode, long startMillis) {
        playMode = mode;
        playbackStart = startMillis / 1000;
        startPlay(stream);
    }

    /** Restarts the stream in another type; result 5 tells the views. */
    public void changeStream(int streamType) {
        if (handle == -1) return;
        startPlay(streamType);
        if (listener != null) listener.onResult2(5, true, "");
    }

    @Override
    protected void onPlayError(ZEventCode code, String content) {
        Logger.warn("DevicePlayer", deviceItem.physical_id + " " + code + ": " + content);
    }

    /** Turns the camera while direction is not 0 (1 left, 2 right, 3 up, 4 down). */
    public void ptzControl(int direction, int speed, int step, Object callback) {
        ClientCore.PtzControl(handle, direction);
    }

    public int getTalkState() {
        return talkState;
    }

    public void startTalk() {
        if (handle == -1 || playState != 3) return;
        ClientCore.StartTalk(handle);
        talkState = 3;
        if (listener != null) listener.onStatus(4, talkState);
    }

    public void stopTalk() {
        if (talkState == 0) return;
        ClientCore.StopTalk(handle);
        talkState = 0;
        if (listener != null) listener.onStatus(4, talkState);
    }

    /** Live time is not limited for these devices. */
    public boolean isLimitedPlay() {
        return false;
    }

    /** 0: playback follows the clock, so the time axis can be dragged. */
    public int getPlaybackMode() {
        return 0;
    }

    public boolean isOffsetBased() {
        return false;
    }

    public boolean isTimeMapped() {
        return false;
    }

    public boolean isRestrictedPlayback() {
        return false;
    }

    /** The clock time, in ms, offsetMillis into the playback. */
    public long offsetToTime(int offsetMillis) {
        return playbackStart * 1000 + offsetMillis;
    }
}
