package com.facebook.fresco.helper.listener;

/**
 * Stands for the Fresco helper's OnSaveListener: hears whether ImageLoader.loadImage saved the
 * picture to its file (on the loader's thread).
 */
public interface OnSaveListener {

    void onResult(boolean saved);
}
