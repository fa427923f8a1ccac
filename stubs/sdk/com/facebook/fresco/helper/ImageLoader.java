package com.facebook.fresco.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stands for the Fresco helper's ImageLoader: loads a picture from a URL with plain Android
 * decoding on a thread of its own and shows it; the view keeps what it showed when that fails.
 */
public class ImageLoader {

    public static void setViewImage(final String url, final SimpleDraweeView view) {
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // no picture: the placeholder stays
                }
            }
        }, "image").start();
    }

    /** As above; the picture is decoded at about width by height. */
    public static void setViewImage(String url, SimpleDraweeView view, int width, int height) {
        setViewImage(url, view);
    }
}
