package com.cydedex.ui.event.browser;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.fresco.helper.listener.SimpleImageLoadingListener;

/**
 * Hears the cover picture reloaded for a failed snapshot and saves it, on the main thread.
 */
class SnapshotLoadListener extends SimpleImageLoadingListener {
    final SnapshotResultListener resultListener;

    SnapshotLoadListener(SnapshotResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new SaveSnapshotRunnable(this, bitmap));
    }
}
