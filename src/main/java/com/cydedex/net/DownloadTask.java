/*
 * Runs one download on the calling thread: fetch streams the URL into a ".part" file beside the
 * target, posting progress through the handler after each chunk, and renames it to the target only
 * when the stream has ended and no cancel came. run calls fetch once, or twice when the request
 * allows a retry, sleeping retryDelay in between, then posts a single onDownloaded with SUCCESS
 * and the file, or NETWORK_ERROR and null. The cancelled flag is the state shared with other
 * threads: cancel sets it, and both loops check it.
 */
package com.cydedex.net;

import android.os.Handler;

import com.cydedex.support.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download under way: it writes the file next to its path first and moves it there once
 * whole, so a file at the path is always complete. A request that allows it is tried once more.
 */
public class DownloadTask {

    /** Stands for a download that had nothing to do: the file was already there. */
    public static final DownloadTask COMPLETED = new DownloadTask(null, null, null, null);

    private final DownloadRequest request;
    private final String path;
    private final DownloadManager.DownloadCallback callback;
    private final Handler handler;
    /**
     * Volatile because cancel is called from another thread while run and fetch read the flag on
     * the download thread.
     */
    private volatile boolean cancelled;

    DownloadTask(DownloadRequest request, String path, DownloadManager.DownloadCallback callback, Handler handler) {
        this.request = request;
        this.path = path;
        this.callback = callback;
        this.handler = handler;
    }

    public void cancel() {
        cancelled = true;
    }

    void run() {
        File file = null;
        // With retry true and a failed first fetch, attempt 1 sleeps retryDelay and fetches again;
        // with retry false the loop runs once, and a cancel stops it before the next attempt.
        for (int attempt = 0; attempt < (request.retry ? 2 : 1) && file == null && !cancelled; attempt++) {
            if (attempt > 0) sleep(request.retryDelay);
            file = fetch();
        }
        // A cancel that arrives after a successful fetch still reports failure with a null file.
        final File result = cancelled ? null : file;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloaded(result == null ? ResultCodes.NETWORK_ERROR : ResultCodes.SUCCESS, result);
            }
        });
    }

    private File fetch() {
        String url = request.fullUrl();
        if (url == null) return null;
        File target = new File(path);
        File part = new File(path + ".part");
        target.getParentFile().mkdirs();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                // getContentLengthLong gives -1 when the server sends no length, so onProgress can
                // receive a total of -1.
                final long total = connection.getContentLengthLong();
                long loaded = 0;
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0 && !cancelled; ) {
                    out.write(chunk, 0, n);
                    loaded += n;
                    // Copied into a final local so each posted runnable reports the count as it
                    // was after its own chunk.
                    final long now = loaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(total, now);
                        }
                    });
                }
            } finally {
                connection.disconnect();
            }
            // The rename happens only when no cancel came; a failed rename also gives null, so
            // nothing incomplete appears at the target path.
            return !cancelled && part.renameTo(target) ? target : null;
        } catch (Exception e) {
            Logger.warn("DownloadTask", url + ": " + e);
            // On any exception the partial file is removed, so a later attempt starts from an
            // empty file.
            part.delete();
            return null;
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt status that Thread.sleep cleared, so the thread still reads
            // as interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
