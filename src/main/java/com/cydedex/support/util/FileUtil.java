package com.cydedex.support.util;

import com.cydedex.CydedexApp;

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
}
