/*
 * Plays a stream's PCM on a thread of its own. putData copies each buffer into a queue while both
 * running and sound are on; the "stream-sound" thread polls that queue every 100 ms, writes each
 * buffer to one AudioTrack, starting playback on demand, and passes it to the callback with the
 * time in whole seconds. start, stop and release are synchronized. release frees the track, and a
 * later start builds a new one.
 */
package com.cydedex.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The sound of a stream: the device's PCM (8 kHz, 16 bit, mono) goes to the speaker while sound
 * is on. Each buffer played is handed to the callback with its time.
 */
public class StreamRecorder {

    public interface Callback {
        void onFrameData(byte[] bytes, int time);
    }

    private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean soundEnabled = false;
    private volatile boolean running = false;
    private Callback callback;
    private Thread thread;
    private AudioTrack track;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        // Turning sound off drops what is queued, so turning it back on does not play stale audio.
        if (!enabled) queue.clear();
    }

    public void putData(byte[] data, int length) {
        if (!running || !soundEnabled) return;
        // Only the first length bytes are copied, so later changes to data do not reach the queued
        // buffer.
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        queue.offer(copy);
    }

    public synchronized void start() {
        if (running) return;
        running = true;
        if (track == null) {
            // The 3200-byte buffer holds 200 ms: 8000 samples per second at 2 bytes each is 16000
            // bytes per second.
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 3200, AudioTrack.MODE_STREAM);
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        // The timeout lets the loop see running turn false within about 100 ms
                        // even when no data arrives.
                        byte[] pcm = queue.poll(100, TimeUnit.MILLISECONDS);
                        if (pcm == null) continue;
                        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) track.play();
                        track.write(pcm, 0, pcm.length);
                        Callback cb = callback;
                        // The time is seconds since the epoch, cast to int.
                        if (cb != null) cb.onFrameData(pcm, (int) (System.currentTimeMillis() / 1000));
                    } catch (InterruptedException e) {
                        // The interrupt from stop ends the thread here.
                        return;
                    }
                }
            }
        }, "stream-sound");
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        queue.clear();
        if (thread != null) {
            // Wakes the thread if it is blocked in poll, so it exits without waiting out the
            // timeout.
            thread.interrupt();
            thread = null;
        }
    }

    public synchronized void release() {
        stop();
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
