/*
 * Abstract fragment base that joins a subclass-made VideoPlayer to an AbsPlayView and a
 * StreamRecorder: player callbacks push decoded frames, RGB arrays and the video size to the view,
 * and raw bytes to the recorder. Snapshots take a bitmap from the view, at most one per 200 ms,
 * and either hand it to SnapshotManager with no more than two saves pending, or insert it through
 * MediaStore above Android Q. When a preference flag is set, packets or frames are copied into a
 * queue that a background thread writes to a file until release. onActivityCreated builds all of
 * this, and both onDestroyView and onDestroy tear it down.
 */
package com.cydedex.ui.media.snapshot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.MediaItem;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.BaseManager;
import com.cydedex.manager.SnapshotManager;
import com.cydedex.protocol.ExtendedCommandCallback;
import com.cydedex.record.StreamRecorder;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.playview.AbsPlayView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Media item preview fragment
 */
@SuppressLint("HandlerLeak")
public abstract class SnapshotRecordFragment extends BaseFragment
implements ExtendedCommandCallback, StreamRecorder.Callback {
    /**
     * Told whether a snapshot was saved; it is not called when the capture never starts or when
     * the UI is no longer ready.
     */
    public interface OnResultListener {
        void onResult(boolean isSuccess);
    }

    protected AbsPlayView playView = null;
    protected VideoPlayer player = null;
    protected StreamRecorder recorder = null;

    /**
     * Running total of payload lengths from both onBytes and onPacket; nothing here resets it.
     */
    protected long byteCount = 0;

    /**
     * When the snapshot is used, prevent multiple clicks
     */
    protected long lastSnapTime = 0;
    /**
     * Read only by initPlayer, as the first argument to setDecodeMode.
     */
    private boolean muted = false;
    /**
     * Saves handed to SnapshotManager whose result callback has not yet run; captureAndSave
     * refuses new captures once this reaches 2.
     */
    private int pendingSnapshots = 0;

    /**
     * Zero means no sample is loaded; loadSound and releaseSound keep it in step with soundPool.
     */
    private int soundId = 0;
    private SoundPool soundPool = null;


    /**
     * Static, so it is shared by every instance and stays true after release once either
     * preference has set it.
     */
    private static boolean saveEnabled = false;
    private int saveMode = 0; //0    not to save, 1  save packet data, 2   save frame data
    /**
     * Unbounded queue of copied buffers; onPacket or onFrame add to it and the save thread takes
     * from it.
     */
    private LinkedBlockingQueue<FrameData> frameQueue;
    private Thread saveThread;

    /**
     * Last video size reported by onEvent in save mode 2, used in that mode's file name.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    /**
     * Holds one copied buffer queued for the save thread.
     */
    public class FrameData {
        public FrameData(byte[] data) {
            this.data = data;
        }

        public byte[] data;
    }

    //callback of captureAndSave
    public interface SaveCallback {
        void onSaved(boolean isSuccess, MediaItem mediaItem);
    }

    /**
     * Starts the thread that drains frameQueue into one file under the photo storage path, named
     * .y with the video size in mode 2 and .h264 otherwise; the size is read once, as it stands
     * when the thread starts.
     */
    private void startSaveThread() {
        saveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = null;
                if (saveMode == 2) {
                    fileName = FileUtil.getStoragePath("/isa/photo/") + "test_y_datas_" + videoWidth + "_" + videoHeight + "_" + System.currentTimeMillis() + ".y";
                } else {
                    fileName = FileUtil.getStoragePath("/isa/photo/") + "test_raw_datas_" + System.currentTimeMillis() + ".h264";
                }
                Logger.info("file path = " + fileName);
                try {
                    // If frameQueue is null, the file is never opened and the thread ends at once.
                    if (frameQueue != null) {
                        FileOutputStream yFos = new FileOutputStream(fileName);
                        try {
                        // take() blocks while the queue is empty; release() interrupts it so the
                        // loop sees saveMode == 0.
                        while (saveMode > 0) {
                            if (frameQueue != null) {
                                FrameData frameData = null;
                                try {
                                    frameData = frameQueue.take();
                                    if (frameData != null && frameData.data != null) {
                                        yFos.write(frameData.data);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        } finally {
                            // Reached once saveMode is 0, which release() sets, or when a write fails.
                            yFos.close();
                        }
                    }
                } catch (FileNotFoundException e) {
                    Logger.info("file not found");
                } catch (IOException ex) {
                    Logger.info("io exception");
                }
            }
        });
        saveThread.start();
    }

    /**
     * Returns true only when a save has been handed to SnapshotManager, whose result later drives
     * the callback. Example: with two saves pending, a third call returns false without capturing
     * until one result lowers the count.
     */
    private boolean captureAndSave(final MediaItem mediaItem, int width, int height, final SaveCallback callback) {
        if (pendingSnapshots >= 2) {
            return false;//Only 2 snapshots are allowed at a time
        }
        // Null when the 200 ms throttle rejects the call or there is no play view; the capture is
        // stamped even if the path check below then fails.
        final Bitmap bitmap = captureBitmap(width, height);
        if (TextUtils.isEmpty(mediaItem.mPicture) || bitmap == null) {
            return false;
        }
        //Picture path is set and bitmap is not empty
        pendingSnapshots++;
        // The count is raised before saveSnapshot is called, so the failure branch below must undo
        // it.
        SnapshotManager ptor = SnapshotManager.getInstance();
        if (ptor == null || !ptor.saveSnapshot(mediaItem, bitmap, new BaseManager.SnapshotSaveCallback<MediaItem>() {
            @Override
            public void onResult(int res, MediaItem mediaItem) {
                // Guarded so the count never drops below zero.
                if (pendingSnapshots > 0) {
                    pendingSnapshots--;
                }
                if (callback != null) {
                    callback.onSaved(ResultCodes.isSuccess(res), mediaItem);
                }
                bitmap.recycle();
            }
        })) {
            // Saving failed and bitmap can be recycled immediately
            pendingSnapshots--;
            bitmap.recycle();
            return false;
        }
        return true;
    }

    /**
     * Passes -1 for both sizes, the same values that saveToGallery gives captureBitmap.
     */
    private boolean captureFullAndSave(MediaItem mediaItem, SaveCallback callback) {
        return captureAndSave(mediaItem, -1, -1, callback);
    }

    // save img through MediaStore on Android versions above Q
    private boolean saveToGallery(final String filename, final SaveCallback callback) {
        // Success is judged only by insertImage returning a URI. The callback runs before this
        // method returns and gets a null MediaItem, and the method returns true in every case.
        final Bitmap bitmap = captureBitmap(-1, -1);
        String url = MediaStore.Images.Media.insertImage(CydedexApp.getAppContext().getContentResolver(),//
                bitmap, filename, filename);
        callback.onSaved(url != null, null);
        return true;
    }

    public boolean isPlaying() {
        // False before initPlayer and after releasePlayer, since both leave player null.
        if (player == null) return false;
        return player.getPlayState() == 3;
    }

    public void stopRecording() {
        if (recorder != null) {
            recorder.stop();
        }
    }

    public AbsPlayView getPlayView() {
        return playView;
    }

    @SuppressWarnings("unchecked")
    protected <T extends VideoPlayer> T getPlayer() {
        return (T) player;
    }

    /**
     * Runs from both onDestroyView and onDestroy. Sound and player are released on each call; the
     * save-thread block runs at most once, because it nulls saveThread.
     */
    public void release() {
        releaseSound();
        releasePlayer();
        if (saveEnabled && saveThread != null) {
            // Cleared before the interrupt, so the woken thread leaves its loop instead of taking
            // again.
            saveMode = 0;
            saveThread.interrupt();
            saveThread = null;
            frameQueue.clear();
            frameQueue = null;
        }
    }

    /**
     * capture screen,return Bitmap
     */
    public Bitmap captureBitmap(int width, int height) {
        // At most one capture per 200 ms: a call at 1000 ms stamps lastSnapTime, and a call at
        // 1150 ms returns null (150 < 200) without updating it.
        if (System.currentTimeMillis() - lastSnapTime < 200) {
            return null;
        }
        // Stamped before the view check, so a capture that fails for lack of a view still starts
        // the throttle window.
        lastSnapTime = System.currentTimeMillis();
        if (playView != null) {
            return playView.getSnapBitmap(width, height);
        }
        return null;
    }

    @Override
    public void onEvent(int width, int height) {
        if (null != playView) {
            playView.setVideoSize(width, height);
        }
        // Only mode 2 records the size, for the .y file name.
        if (saveEnabled && saveMode == 2) {
            Logger.info("width = " + width + " -- height = " + height);
            videoWidth = width;
            videoHeight = height;
        }
    }

    /**
     * Initialize player
     */
    protected void initPlayer() {
        // The subclass creates the player and the view; player.init then receives this fragment,
        // which implements the callbacks below.
        player = createPlayer(null);
        playView = createPlayView(rootView);
        recorder = new StreamRecorder();
        if (player != null) {
            player.init(this);
        }
        if (recorder != null) {
            recorder.setCallback(this);
            recorder.start();
        }
        if (player != null) {
            player.setDecodeMode(muted, 0);
        }


        if (GlobalPrefs.getBoolean("key_is_save_raw_data", false)) {
            saveEnabled = true;
            saveMode = 1;
        }

        // Checked after the raw-data flag, so with both preferences on, the mode ends as 2 (frame
        // data).
        if (GlobalPrefs.getBoolean("key_is_save_y_data", false)) {
            saveEnabled = true;
            saveMode = 2;
        }

        // The queue is created before the thread starts, since the thread opens its file only when
        // frameQueue is non-null.
        if (saveEnabled) {
            if (null == frameQueue) {
                frameQueue = new LinkedBlockingQueue<FrameData>();
            }
            startSaveThread();
        }
    }

    /**
     * Builds a pool of up to three music-stream voices and loads the snap sample when either the
     * pool or the sample id is missing; releaseSound clears both, so a later call reloads.
     */
    protected void loadSound(final Context context) {
        if (this.soundPool == null || soundId == 0) {
            soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(context, R.raw.sound_snap, 1);
        }
    }

    @Override
    public void onArrayData(int[] data, int length) {
        // Passes the RGB array to the view; length is not used.
        if (null != playView) {
            playView.setRenderRgb(data);
        }
    }

    @Override
    public void onFrame(byte[] data, byte[] alphaData, byte[] lumaData, int size) {
        // Passes the decoded planes to the view; size is not used.
        if (null != playView) {
            playView.setVideoData(data, alphaData, lumaData);
        }

        // Mode 2 queues a copy of the whole data array only, so the queued bytes stay as they were
        // if the caller later reuses its array; alpha and luma are not saved. notify sits inside
        // the block because Object.notify requires holding saveThread's monitor.
        if (saveEnabled && saveMode == 2) {
            synchronized (saveThread) {
                int dataLen = data.length;
                byte[] dataCopy = new byte[dataLen];
                System.arraycopy(data, 0, dataCopy, 0, dataLen);
                frameQueue.add(new FrameData(dataCopy));
                saveThread.notify();
            }
        }
    }

    @Override
    public void onBytes(byte[] bytes, int length) {
        // Every chunk counts toward byteCount, even when no recorder exists.
        byteCount += length;
        if (recorder != null) {
            recorder.putData(bytes, length);
        }
    }

    /**
     * Pause playback
     */
    public void pausePlayback() {
        if (player != null) {
            player.pausePlay();
        }
    }

    protected void playSnapSound() {
        // Loads the sound lazily from the current activity, so playback also works after
        // releaseSound; play uses full volume on both channels, priority 0, no loop and normal
        // rate.
        loadSound(getActivity());
        if (soundPool != null && soundId != 0) {
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    /**
     * Resume playback
     */
    public void resumePlayback() {
        if (player != null) {
            player.resumePlay();
        }
    }

    @Override
    public void onResult2(int type, boolean isON, String value) {
        // Type 6 turns recorder sound on and type 7 turns it off; other types, and the isON and
        // value arguments, are ignored.
        switch (type) {
            case 6:
                if (recorder != null) {
                    recorder.setSoundEnabled(true);
                }
                break;
            case 7:
                if (recorder != null) {
                    recorder.setSoundEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the capture result at once. The callback later shows a toast, plays the snap sound
     * on success and informs the listener, or does nothing if isUiReady() is false by then.
     */
    public boolean snapshot(MediaItem mediaItem, final OnResultListener listener) {
        return captureFullAndSave(mediaItem, new SaveCallback() {
            @Override
            public void onSaved(boolean isSuccess, MediaItem item) {
                if (!isUiReady()) {
                    return;
                }
                if (isSuccess) {
                    playSnapSound();
                    Logger.debug("MediaItem", "pic:" + item.mPicture);
                    ToastUtil.showToast(R.string.tip_snapshot_save_success);
                } else {
                    ToastUtil.showToast(R.string.tip_snapshot_save_failed);
                }

                if (listener != null) {
                    listener.onResult(isSuccess);
                }
            }
        });
    }

    // above Android Q the image is saved through MediaStore
    public boolean snapshotToGallery(MediaItem mediaItem, String filename, final OnResultListener listener) {
        // Up to and including Q, the picture goes through SnapshotManager to the mediaItem's path;
        // above Q it goes to MediaStore under filename, and mediaItem is not used.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return captureFullAndSave(mediaItem, new SaveCallback() {
                @Override
                public void onSaved(boolean isSuccess, MediaItem item) {
                    if (!isUiReady()) return;
                    if (isSuccess) {
                        playSnapSound();
                        Logger.debug("MediaItem", "pic:" + item.mPicture);
                        ToastUtil.showToast(R.string.tip_snapshot_save_success);
                    } else {
                        ToastUtil.showToast(R.string.tip_snapshot_save_failed);
                    }
                    if (listener != null) {
                        listener.onResult(isSuccess);
                    }
                }
            });
        } else {
            // The MediaStore callback gets no item, so it logs no path.
            return saveToGallery(filename, new SaveCallback() {
                @Override
                public void onSaved(boolean isSuccess, MediaItem mediaItem) {
                    if (!isUiReady()) return;
                    if (isSuccess) {
                        playSnapSound();
                        ToastUtil.showToast(R.string.tip_snapshot_save_success);
                    } else {
                        ToastUtil.showToast(R.string.tip_snapshot_save_failed);
                    }
                    if (listener != null) {
                        listener.onResult(isSuccess);
                    }
                }
            });
        }
    }

    /**
     * create player
     */
    protected abstract VideoPlayer createPlayer(Bundle savedInstanceState);

    /**
     * Create PlayView real point exhibition interface
     */
    protected abstract AbsPlayView createPlayView(View rootView);


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setTitleBarVisible(false);
        // Runs before initPlayer, so a new player starts unmuted.
        setMuted(false);
        initPlayer();
        super.onActivityCreated(savedInstanceState);
        // Preloads the snap sound, so the first snapshot need not create the pool.
        loadSound(context);
    }

    @Override
    public void onDestroy() {
        // release is also called from onDestroyView, which runs before onDestroy in the fragment
        // lifecycle.
        release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        release();
        super.onDestroyView();
    }

    protected void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Requires a non-null player, that is, a call between initPlayer and release. Audio state 3
     * closes the sound; any other state opens it.
     */
    public void togglePlayback() {
        VideoPlayer player = this.player;
        if (player.getAudioState() == 3) {
            player.closeSound();
        } else {
            player.openSound();
        }
    }

    protected void releasePlayer() {

        // Nulling player makes isPlaying and isPlayerReady report false afterwards; the recorder
        // is released but its field is kept.
        if (player != null) {
            player.dispose();
            player = null;
        }
        if (recorder != null) {
            recorder.release();
        }
    }

    protected void releaseSound() {
        if (this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
            this.soundId = 0;
        }
    }

    @Override
    public void onPacket(byte[] bytes, int length, int isIFrame) {
        // Counts every packet; only in save mode 1 is a copy of the first length bytes queued for
        // the file.
        byteCount += length;
        if (saveEnabled && saveMode == 1) {
            synchronized (saveThread) {
                byte[] tempData = new byte[length];
                System.arraycopy(bytes, 0, tempData, 0, length);
                frameQueue.add(new FrameData(tempData));
                saveThread.notify();
            }
        }
    }

    /**
     * Empty handlers: absolute time, frame data, errors and status are ignored here, and
     * subclasses may override them.
     */
    @Override
    public void OnAbsoluteTime(int time) {
    }

    @Override
    public void onFrameData(byte[] bytes, int time) {
    }

    @Override
    public void onError(int id, String data) {

    }

    @Override
    public void onStatus(int status, int errCode) {
    }


    /** A player exists and has left the stopped state. */
    public boolean isPlayerReady() {
        return player != null && player.getPlayState() != 0;
    }
}
