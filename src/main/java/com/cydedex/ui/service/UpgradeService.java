/*
 * onStartCommand asks the cloud for the upgrade URL with the account token and platform. When the
 * answer arrives, a new thread downloads the file, and each start ends with stopSelf(startId).
 * Progress and result messages go to MainActivity.upgradeHandler only for a forced upgrade. If the
 * request cannot be sent, a forced start reports failure at once and the service stops.
 */
package com.cydedex.ui.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.MainActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the newest version of the app: the cloud names it ("/app/upgrade_info"), and the APK
 * is kept as {@link #APK_PATH}. When the user must upgrade ("is_force_upgrade_app"), the download
 * reports to MainActivity.upgradeHandler: 1 with the percent done in arg1, 2 when it failed, 3 with
 * the APK's content Uri.
 */
public class UpgradeService extends Service {

    public static final String APK_PATH = "/isa/apk/cydedex.apk";

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent counts as not forced.
        final boolean force = intent != null && intent.getBooleanExtra("is_force_upgrade_app", false);
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/app/upgrade_info");
        params.put("token", AccountApi.getToken()).put("platform", "android");
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                // A failed request leaves url empty, so the thread skips the download, and a
                // forced start reports 2.
                final String url = ResultCodes.isSuccess(result) ? json.optJSONObject("data").optString("url") : "";
                // The download blocks on network reads, so it runs on its own thread rather than
                // in the callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Uri apk = url.isEmpty() ? null : download(url, force);
                        if (force) {
                            MainActivity.upgradeHandler.obtainMessage(apk == null ? 2 : 3, apk).sendToTarget();
                        }
                        stopSelf(startId);
                    }
                }).start();
            }
        });
        if (!sent) {
            // When the post was not sent no callback will arrive, so failure is reported and the
            // start is ended here.
            if (force) MainActivity.upgradeHandler.sendEmptyMessage(2);
            stopSelf(startId);
        }
        // START_NOT_STICKY means the system does not restart the service if it is killed.
        return START_NOT_STICKY;
    }

    /** The APK at url, saved; null when the download failed. */
    private Uri download(String url, boolean report) {
        // The folder is created first because FileOutputStream fails when the parent directory is
        // missing.
        new File(FileUtil.getStoragePath("/isa/apk/")).mkdirs();
        File file = new File(FileUtil.getStoragePath(APK_PATH));
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            // This is -1 when the server sends no length, and then every percent below stays 0.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] chunk = new byte[8192];
                for (int n; (n = in.read(chunk)) > 0; ) {
                    out.write(chunk, 0, n);
                    done += n;
                    // With a total of 40000, after 8192 bytes the percent is 20. A message is sent
                    // only when the percent changes, not for every chunk.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (report && percent != lastPercent) {
                        MainActivity.upgradeHandler.obtainMessage(1, percent, 0).sendToTarget();
                        lastPercent = percent;
                    }
                }
            }
            // The saved file is returned as a content Uri under the authority of the package name
            // plus ".fileprovider".
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            // Every failure, including a bad URL, a timeout or a write error, ends in null, which
            // a forced start reports as 2.
            Logger.warn("UpgradeService", url + ": " + e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
