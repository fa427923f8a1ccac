package com.cydedex.engine;

import com.cydedex.data.device.DeviceItem;

/**
 * A doorbell's player: besides the stream, it keeps the call (bell session), and can open the
 * sound as soon as the stream starts.
 */
public class DbellPlayer extends DevicePlayer {

    /** Open the sound at the next start of the stream. */
    protected boolean openSoundPending = false;
    /** Open the sound at every start of the stream (a call that was answered). */
    protected boolean soundAutoOpen = false;
    /** Frames since the stream (re)started. */
    protected int playCounter = 0;

    public DbellPlayer(DeviceItem item, int channel) {
        super(item, channel);
    }

    /** Answers the call: the sound opens with the stream, and the bell talks back. */
    public void answer() {
        soundAutoOpen = true;
        if (playState == 3) {
            openSound();
            startTalk();
        } else {
            openSoundPending = true;
        }
    }

    /** Ends the call with the bell: talking stops. */
    public void stopBellSession() {
        soundAutoOpen = false;
        openSoundPending = false;
        stopTalk();
    }

    @Override
    public void OnVideoData(byte[] yuv, byte[] u, byte[] v, int width, int height, int time) {
        playCounter++;
        super.OnVideoData(yuv, u, v, width, height, time);
        if (openSoundPending || (soundAutoOpen && playCounter == 1)) {
            openSoundPending = false;
            openSound();
            startTalk();
        }
    }
}
