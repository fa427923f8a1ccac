package com.facebook.fresco.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.listener.SimpleImageLoadingListener;

import java.io.InputStream;
import java.net.URL;

/**
 * Stands for the Fresco helper's ImageLoader: loads a picture from a URL with plain Android
 * decoding on a thread of its own and shows it; the view keeps what it showed when that fails.
 */
public class ImageLoader {

    public static void setViewImage(final String url, final ImageView view) {
        loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    /** Decodes the picture at url on a thread of its own and hands it to listener there. */
    public static void loadImage(final String url, final SimpleImageLoadingListener listener) {
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) listener.onSuccess(bitmap);
                } catch (Exception e) {
                    // no picture: a view keeps its placeholder
                }
            }
        }, "image").start();
    }

    /** As above; the size is a hint that plain decoding does without. */
    public static void setViewImage(String url, SimpleDraweeView view, int width, int height) {
        setViewImage(url, view);
    }

    /** The picture at uri (a file or http URI). */
    public static void setViewImage(android.net.Uri uri, ImageView view) {
        setViewImage(uri.toString(), view);
    }

    /** Saves the picture at url to the file destPath, on a thread of its own. */
    public static void loadImage(final String url, final String destPath,
                                 final com.facebook.fresco.helper.listener.OnSaveListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try (InputStream in = new URL(url).openStream();
                     java.io.OutputStream out = new java.io.FileOutputStream(destPath)) {
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) out.write(chunk, 0, n);
                    saved = true;
                } catch (Exception e) {
                    saved = false;
                }
                listener.onResult(saved);
            }
        }, "image").start();
    }
}
