/*
 * Runnable that saves a bitmap through the fragment's saveSnapshot, using the fragment and target
 * item reached through the load listener's result listener.
 */
package com.cydedex.ui.event.browser;

import android.graphics.Bitmap;

class SaveSnapshotRunnable implements Runnable {
    final Bitmap bitmap;
    final SnapshotLoadListener loadListener;

    SaveSnapshotRunnable(SnapshotLoadListener snapshotLoadListener, Bitmap bitmap) {
        this.loadListener = snapshotLoadListener;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.loadListener.resultListener.fragment.saveSnapshot(this.loadListener.resultListener.item, this.bitmap);
    }
}
