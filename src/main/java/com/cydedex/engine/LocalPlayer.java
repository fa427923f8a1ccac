/*
 * Plays a recorded file from the phone through ClientCore: createHandle opens a file handle by
 * path, and startPlay(String) turns the given time into seconds, starts file playback from there
 * with the file's video type, sets play state 1 and tells the listener. getTimeRange reads a
 * file's first and last time on its own thread and hands them to the listener on the main thread.
 */
package com.cydedex.engine;

import android.os.Handler;
import android.os.Looper;

import com.libcore.ClientCore;
import com.libcore.ZEventCode;
import com.cydedex.common.PlayTime;
import com.cydedex.support.util.Logger;

/**
 * Plays a video file saved on the phone (a recorded clip) through the camera SDK.
 */
public class LocalPlayer extends VideoPlayer {

    public interface TimeRangeListener {
        void onTimeRange(boolean result, PlayTime start, PlayTime end);
    }

    private final String path;
    private final int videoType;
    /**
     * Start of playback in seconds, written by startPlay(String) just before it builds the request
     * that startPlay(StreamRequest) reads; 0 until then.
     */
    private long startSecond;

    public LocalPlayer(String path, int videoType) {
        this.path = path;
        this.videoType = videoType;
    }

    /** Reads the file's first and last time off the main thread; listener runs on the main thread. */
    public static void getTimeRange(final String path, final TimeRangeListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int[] range = ClientCore.GetRecordTimeRange(path);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null range from the SDK gives false with no times; otherwise range[0]
                        // is the first time and range[1] the last.
                        if (range == null) {
                            listener.onTimeRange(false, null, null);
                        } else {
                            listener.onTimeRange(true, new PlayTime(range[0]), new PlayTime(range[1]));
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected int createHandle(int type) {
        return ClientCore.CreateFileHandle(this, path);
    }

    @Override
    protected void startPlay(StreamRequest req) {
        ClientCore.StartPlayBack(handle, req.timeout, String.valueOf(startSecond), "", 0, videoType, 0);
    }

    /** Plays the file from time (as PlayTime writes it). */
    public void startPlay(String time) {
        startSecond = PlayTime.parse(time).getSeconds();
        startPlay(new StreamRequest());
        playState = 1;
        if (listener != null) listener.onStatus(1, playState);
    }

    @Override
    protected void onPlayError(ZEventCode code, String content) {
        Logger.warn("LocalPlayer", path + " " + code + ": " + content);
    }
}
