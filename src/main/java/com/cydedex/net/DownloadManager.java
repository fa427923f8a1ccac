package com.cydedex.net;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files the app downloads in the background (videos, pictures, firmware). Logging out
 * cancels them all.
 */
public class DownloadManager {

    public interface DownloadListener {
        /** file is the downloaded file, null on failure. */
        void onDownloaded(int resultCode, File file);
    }

    public interface DownloadCallback extends DownloadListener {
        void onProgress(long totalSize, long loadSize);
    }

    private static final List<DownloadTask> tasks = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Downloads request's URL to path on a thread of its own; callback hears on the main thread. */
    public static synchronized DownloadTask startDownload(DownloadRequest request, String path, DownloadCallback callback) {
        final DownloadTask task = new DownloadTask(request, path, callback, mainHandler);
        tasks.add(task);
        new Thread(new Runnable() {
            @Override
            public void run() {
                task.run();
                synchronized (DownloadManager.class) {
                    tasks.remove(task);
                }
            }
        }, "download").start();
        return task;
    }

    public static synchronized void cancelAll() {
        for (DownloadTask task : tasks) task.cancel();
        tasks.clear();
    }
}
