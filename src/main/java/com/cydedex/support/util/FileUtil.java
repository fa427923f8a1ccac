package com.cydedex.support.util;

import android.content.Context;

import com.cydedex.CydedexApp;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.DownloadManager;
import com.cydedex.net.DownloadRequest;
import com.cydedex.net.DownloadTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Files under the app's external files directory, such as the update log "/isa/log/isaupdate.txt".
 */
public class FileUtil {

    /**
     * The path of subPath (e.g. "/isa/log/") under the app's external files directory.
     */
    public static String getStoragePath(String subPath) {
        return CydedexApp.getAppContext().getExternalFilesDir(null).getPath() + subPath;
    }

    /**
     * Appends content as one line to fileName, making its directory when missing. A failure is
     * only logged.
     */
    public static void writeFile(String fileName, String content) {
        File file = new File(fileName);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(content + "\n");
        } catch (IOException e) {
            Logger.error("FileUtil", "writeFile " + fileName + ": " + e.getMessage());
        }
    }

    /** Where a file downloaded from url is kept: "/download/" plus the url's last segment. */
    public static String getLocalPath(String url) {
        return getStoragePath("/download/") + url.substring(url.lastIndexOf('/') + 1);
    }

    /** A new snapshot path of a device's channel: "/isa/photo/<id>_<channel>_<millis>.jpg". */
    public static String createFileName(String devId, int channel) {
        new File(getStoragePath("/isa/photo/")).mkdirs();
        return getStoragePath("/isa/photo/") + devId + "_" + channel + "_" + System.currentTimeMillis() + ".jpg";
    }

    /** Whether the file downloaded from url is kept on the phone (at {@link #getLocalPath}). */
    public static boolean isCached(Context context, String url) {
        return url != null && !url.isEmpty() && new File(getLocalPath(url)).exists();
    }

    /** Downloads url (a whole URL) to {@link #getLocalPath}; the device's id and the kind (1 a video) name it no further. */
    public static DownloadTask download(Context context, String url, String devId, int type, DownloadManager.DownloadCallback callback) {
        return DownloadManager.startDownload(new DownloadRequest(DeviceModelUtil.HostType.HOST_TYPE_NULL, url, false),
                getLocalPath(url), callback);
    }

    /** A picture's path by its name: "/isa/photo/<name>.jpg". */
    public static String getPhotoPath(String name) {
        return getStoragePath("/isa/photo/") + name + ".jpg";
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /** Copies the app's asset to the file destPath; a missing asset is only logged. */
    public static void copyAsset(Context context, String asset, String destPath) {
        new File(destPath).getParentFile().mkdirs();
        try (java.io.InputStream in = context.getAssets().open(asset);
             java.io.OutputStream out = new java.io.FileOutputStream(destPath)) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
        } catch (IOException e) {
            Logger.warn("FileUtil", "copyAsset " + asset + ": " + e.getMessage());
        }
    }
}
