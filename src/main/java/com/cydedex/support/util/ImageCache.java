/*
 * A single shared cache from getInstance maps URL strings to decoded bitmaps; a null URL or bitmap
 * is skipped rather than stored.
 */
package com.cydedex.support.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Pictures already loaded, by URL, kept in memory up to an eighth of the app's heap.
 */
public class ImageCache {

    private static ImageCache instance;

    /**
     * The cap and sizeOf use the same unit, bytes, so the least recently used bitmaps are evicted
     * once their summed byte counts pass the cap.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public static synchronized ImageCache getInstance() {
        if (instance == null) instance = new ImageCache();
        return instance;
    }

    public Bitmap get(String url) {
        return url == null ? null : cache.get(url);
    }

    public void put(String url, Bitmap bitmap) {
        if (url != null && bitmap != null) cache.put(url, bitmap);
    }
}
