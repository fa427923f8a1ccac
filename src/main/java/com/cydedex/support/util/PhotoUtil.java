package com.cydedex.support.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cydedex.manager.prefs.AlarmInfoStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The home page's background: which picture is chosen (0-4 the app's own, 5 the user's photo),
 * and the user's photo, kept as {@link #PHOTO_PATH} under the app's files.
 */
public class PhotoUtil {

    public static final String PHOTO_PATH = "/isa/home/background.png";

    public static int getSelectedIndex() {
        return AlarmInfoStore.getInt("key_home_background", 0);
    }

    public static void setSelectedIndex(int index) {
        AlarmInfoStore.putInt("key_home_background", index);
    }

    /** The picture at uri; throws when it cannot be read as one. */
    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) throw new IOException("not a picture: " + uri);
            return bitmap;
        }
    }

    /** Keeps the user's photo as the home background picture. */
    public static void setPhoto(Bitmap bitmap) {
        new java.io.File(FileUtil.getStoragePath("/isa/home/")).mkdirs();
        try (FileOutputStream out = new FileOutputStream(FileUtil.getStoragePath(PHOTO_PATH))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.error("PhotoUtil", "setPhoto: " + e.getMessage());
        }
    }
}
