package com.cydedex.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.util.FileUtil;

import java.io.File;

/**
 * The still a live view shows while its stream starts: the newest snapshot the app saved of the
 * device's channel (FileUtil.createFileName's "id_channel_time.jpg" in the photo folder).
 */
public class VideoPreviewHelper {

    /** Leaves the view as it is when there is no such snapshot. */
    public static void loadPreview(ImageView view, DeviceItem device, int channel) {
        final String prefix = device.physical_id + "_" + channel + "_";
        File[] files = new File(FileUtil.getStoragePath("/isa/photo/")).listFiles();
        File newest = null;
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.startsWith(prefix) && name.endsWith(".jpg")
                    && (newest == null || files[i].lastModified() > newest.lastModified())) {
                newest = files[i];
            }
        }
        Bitmap bitmap = newest == null ? null : BitmapFactory.decodeFile(newest.getPath());
        if (bitmap != null) view.setImageBitmap(bitmap);
    }
}
