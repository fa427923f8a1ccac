package com.cydedex.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.MediaItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Saves snapshots of a video as JPEG files, one at a time off the main thread.
 */
public class SnapshotManager extends BaseManager {

    /** The file could not be written. */
    public static final int SAVE_FAILED = -2;

    private static SnapshotManager instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized SnapshotManager getInstance() {
        if (instance == null) instance = new SnapshotManager();
        return instance;
    }

    /**
     * Writes bitmap to item.mPicture; callback gets the result on the main thread. False when
     * nothing was started (no path); the bitmap must stay unrecycled until callback runs.
     */
    public boolean saveSnapshot(final MediaItem item, final Bitmap bitmap, final SnapshotSaveCallback<MediaItem> callback) {
        if (item.mPicture == null) return false;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int res = ResultCodes.SUCCESS;
                File file = new File(item.mPicture);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) res = SAVE_FAILED;
                } catch (IOException e) {
                    Logger.error("SnapshotManager", item.mPicture + ": " + e.getMessage());
                    res = SAVE_FAILED;
                }
                final int result = res;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onResult(result, item);
                    }
                });
            }
        });
        return true;
    }
}
