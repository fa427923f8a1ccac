/*
 * Hands out integer handles for per-channel state kept in a static map under the class lock, and
 * turns each public call into an action queued on one daemon scheduler thread. A call on an
 * unknown or destroyed handle therefore does nothing, and no two actions overlap. Starting play
 * first stops any running stream, then schedules frame every 100 ms. Each run of frame builds or
 * reads one picture, advances the frame count (a new second every 10 frames), reports the picture
 * to the observer and, while recording, appends it. A record's width and height are written with
 * its first frame, so stopping before any frame leaves only the four magic bytes. File playback
 * skips frames before the requested second and reports Z_PLAY_FINISH at end of file.
 */
package com.libcore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the camera P2P SDK (com.libcore, not served by any registry). It opens no network:
 * a handle's stream is computed from the request, 10 frames a second of a YUV 4:2:0 picture of the
 * stream's size (stream 2: 640x360, else 320x180) whose pattern moves with the frame time and the
 * camera's pan, with 320 bytes of sound per frame while sound is open. Events go to the handle's
 * ChannelObserver as ZEventCode positions, all on one SDK thread, in call order. StartRecord
 * writes the frames to a real file ("ZREC", width, height, then per frame its time in seconds and
 * its three planes), which a file handle plays back.
 */
public final class ClientCore {

    private static final class Channel {
        ChannelObserver observer;
        String source;
        int channel;
        boolean file;
        ScheduledFuture<?> task;
        int width, height, frames, pan;
        long startSecond;
        boolean paused, sound, talking, live;
        DataOutputStream record;
        String recordPath;
        DataInputStream input;
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final ScheduledExecutorService sdk = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "libcore");
        t.setDaemon(true);
        return t;
    });
    private static int nextHandle = 1;
    private static volatile boolean handPackets;

    private ClientCore() {
    }

    /** A handle for a device's channel; -1 without an observer. */
    public static synchronized int CreateHandle(ChannelObserver observer, String deviceId, int channel) {
        if (observer == null) return -1;
        Channel c = new Channel();
        c.observer = observer;
        c.source = deviceId;
        c.channel = channel;
        channels.put(nextHandle, c);
        return nextHandle++;
    }

    /** A handle that plays a file StartRecord wrote. */
    public static synchronized int CreateFileHandle(ChannelObserver observer, String path) {
        int handle = CreateHandle(observer, path, 0);
        if (handle != -1) channels.get(handle).file = true;
        return handle;
    }

    /**
     * The app passes 1 while its sound is muted (SnapshotRecordFragment), 0 while it plays. Decoded
     * YUV frames (OnVideoData) are handed either way; with 0 the coded packets (OnRawData) too.
     */
    public static void SetDecodeMode(int decode, int mode) {
        handPackets = decode == 0;
    }

    public static int StartRealPlay(int handle, int timeout, int streamType, String host, int port, int connectType) {
        return start(handle, streamType, System.currentTimeMillis() / 1000, true, connectType);
    }

    /** time: the first second to play, as text ("" for now). */
    public static int StartPlayBack(int handle, int timeout, String time, String host, int port, int streamType, int flags) {
        return start(handle, streamType, parseSecond(time), false, 4);
    }

    public static int StartCloudPlay(int handle, int timeout, String time) {
        return start(handle, 0, parseSecond(time), false, 4);
    }

    public static void StopPlay(final int handle) {
        run(handle, c -> {
            stopStream(c);
            event(c, ZEventCode.Z_STOP_PLAY_OK, "{\"desc\":\"stopped\"}");
        });
    }

    public static void PausePlay(int handle) {
        run(handle, c -> c.paused = true);
    }

    public static void ResumePlay(int handle) {
        run(handle, c -> {
            if (c.task == null) event(c, ZEventCode.Z_RESUME_PLAY_FAILED, "{\"reason\":\"not playing\"}");
            c.paused = false;
        });
    }

    public static void OpenSound(int handle) {
        run(handle, c -> {
            c.sound = true;
            event(c, ZEventCode.Z_OPEN_SOUND_OK, "{\"desc\":\"sound on\"}");
        });
    }

    public static void CloseSound(int handle) {
        run(handle, c -> {
            c.sound = false;
            event(c, ZEventCode.Z_CLOSE_SOUND_OK, "{\"desc\":\"sound off\"}");
        });
    }

    /** The device speaks what the phone sends until StopTalk. */
    public static void StartTalk(int handle) {
        run(handle, c -> c.talking = true);
    }

    public static void StopTalk(int handle) {
        run(handle, c -> c.talking = false);
    }

    /** Turns the camera: 1 left, 2 right, 3 up, 4 down, 0 stop. The picture moves with it. */
    public static void PtzControl(int handle, int direction) {
        run(handle, c -> c.pan += direction == 1 ? -8 : direction == 2 ? 8 : 0);
    }

    public static void StartRecord(int handle, final String path, int flags) {
        run(handle, c -> {
            try {
                c.record = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
                c.recordPath = path;
                c.record.writeBytes("ZREC");
                event(c, ZEventCode.Z_START_RECORD_OK, "{\"desc\":\"recording\"}");
            } catch (IOException e) {
                event(c, ZEventCode.Z_START_RECORD_FAILED, "{\"reason\":\"" + e.getMessage() + "\"}");
            }
        });
    }

    public static void StopRecord(int handle) {
        run(handle, ClientCore::closeRecord);
    }

    public static void DestroyHandle(final int handle) {
        run(handle, c -> {
            stopStream(c);
            closeRecord(c);
            synchronized (ClientCore.class) {
                channels.remove(handle);
            }
            event(c, ZEventCode.Z_DESTROY_HANDLE_OK, "{}");
        });
    }

    /** The first and last second of a recorded file, or null when it cannot be read. */
    public static int[] GetRecordTimeRange(String path) {
        try (DataInputStream in = openRecord(path)) {
            int width = in.readInt(), height = in.readInt();
            int first = -1, last = -1;
            try {
                while (true) {
                    last = in.readInt();
                    if (first == -1) first = last;
                    in.skipBytes(width * height * 3 / 2);
                }
            } catch (EOFException end) {
                return first == -1 ? null : new int[]{first, last};
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private interface Action {
        void on(Channel c);
    }

    private static void run(final int handle, final Action action) {
        final Channel c;
        synchronized (ClientCore.class) {
            c = channels.get(handle);
        }
        if (c != null) sdk.execute(() -> action.on(c));
    }

    private static long parseSecond(String time) {
        try {
            return Long.parseLong(time.trim());
        } catch (RuntimeException e) {
            return System.currentTimeMillis() / 1000;
        }
    }

    private static int start(int handle, final int streamType, final long second, final boolean live, final int conn) {
        run(handle, c -> {
            stopStream(c);
            c.live = live;
            c.paused = false;
            c.frames = 0;
            c.startSecond = second;
            if (c.file) {
                try {
                    c.input = openRecord(c.source);
                    c.width = c.input.readInt();
                    c.height = c.input.readInt();
                } catch (IOException e) {
                    event(c, ZEventCode.Z_START_PLAY_FAILED, "{\"reason\":\"cannot open " + c.source + "\"}");
                    return;
                }
            } else {
                c.width = streamType == 2 ? 640 : 320;
                c.height = streamType == 2 ? 360 : 180;
            }
            event(c, ZEventCode.Z_START_PLAY_OK, "{\"desc\":\"playing\",\"conn_type\":" + conn + "}");
            c.task = sdk.scheduleAtFixedRate(() -> frame(c), 0, 100, TimeUnit.MILLISECONDS);
        });
        return 0;
    }

    private static DataInputStream openRecord(String path) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
        byte[] magic = new byte[4];
        in.readFully(magic);
        if (!"ZREC".equals(new String(magic, "US-ASCII"))) {
            in.close();
            throw new IOException("not a record: " + path);
        }
        return in;
    }

    private static void frame(Channel c) {
        if (c.paused) return;
        int size = c.width * c.height;
        byte[] y = new byte[size], u = new byte[size / 4], v = new byte[size / 4];
        int time;
        try {
            if (c.file) {
                do {
                    time = c.input.readInt();
                    c.input.readFully(y);
                    c.input.readFully(u);
                    c.input.readFully(v);
                } while (time < c.startSecond);
            } else {
                time = (int) (c.startSecond + c.frames / 10);
                int shift = c.frames * 4 + c.pan;
                for (int row = 0; row < c.height; row++) {
                    for (int col = 0; col < c.width; col++) {
                        y[row * c.width + col] = (byte) (16 + ((col + row + shift) & 0xff) * 219 / 255);
                    }
                }
                java.util.Arrays.fill(u, (byte) (128 + c.channel * 16));
                java.util.Arrays.fill(v, (byte) 128);
            }
        } catch (IOException e) {
            stopStream(c);
            event(c, ZEventCode.Z_PLAY_FINISH, "{\"desc\":\"end of file\"}");
            return;
        }
        c.frames++;
        if (!c.live) c.observer.OnAbsoluteTime(time);
        c.observer.OnVideoData(y, u, v, c.width, c.height, time);
        if (handPackets) c.observer.OnRawData(y, c.frames % 10 == 1 ? 1 : 0, y.length);
        if (c.sound) {
            byte[] pcm = new byte[320];
            for (int i = 0; i < pcm.length; i += 2) pcm[i + 1] = (byte) (i % 64 < 32 ? 16 : -16);
            c.observer.OnAudioData(pcm, pcm.length);
        }
        if (c.record != null) {
            try {
                if (c.record.size() == 4) {
                    c.record.writeInt(c.width);
                    c.record.writeInt(c.height);
                }
                c.record.writeInt(time);
                c.record.write(y);
                c.record.write(u);
                c.record.write(v);
            } catch (IOException e) {
                c.record = null;
                event(c, ZEventCode.Z_RECORD_BROKEN, "{\"reason\":\"" + e.getMessage() + "\"}");
            }
        }
    }

    private static void stopStream(Channel c) {
        if (c.task != null) {
            c.task.cancel(false);
            c.task = null;
        }
        if (c.input != null) {
            try {
                c.input.close();
            } catch (IOException ignored) {
            }
            c.input = null;
        }
    }

    private static void closeRecord(Channel c) {
        if (c.record == null) return;
        try {
            c.record.close();
            event(c, ZEventCode.Z_RECORD_OK, "{\"desc\":\"" + c.recordPath + "\"}");
        } catch (IOException e) {
            event(c, ZEventCode.Z_RECORD_FAILED, "{\"desc\":\"" + e.getMessage() + "\"}");
        }
        c.record = null;
    }

    private static void event(Channel c, ZEventCode code, String content) {
        c.observer.OnChannelEvent(code.ordinal(), content, 0);
    }
}
