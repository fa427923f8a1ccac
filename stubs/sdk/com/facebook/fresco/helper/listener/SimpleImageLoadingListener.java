package com.facebook.fresco.helper.listener;

import android.graphics.Bitmap;

/**
 * Stands for the Fresco helper's SimpleImageLoadingListener: hears the picture ImageLoader.loadImage
 * decoded (on the loader's thread); a failure is not reported.
 */
public abstract class SimpleImageLoadingListener {

    public abstract void onSuccess(Bitmap bitmap);
}
