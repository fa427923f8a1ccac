/*
 * Handles the outcome of a snapshot attempt. When the result is false and fewer than two saves are
 * pending, it saves a cover image instead.
 */
package com.cydedex.ui.event.browser;

import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.data.MediaItem;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.ui.media.snapshot.SnapshotRecordFragment;

class SnapshotResultListener implements SnapshotRecordFragment.OnResultListener {
    final VideoBrowseFragment fragment;
    final MediaItem item;

    SnapshotResultListener(VideoBrowseFragment videoBrowseFragment, MediaItem mediaItem) {
        this.fragment = videoBrowseFragment;
        this.item = mediaItem;
    }

    @Override
    public void onResult(boolean z) {
        if (!z) {
            if (fragment.pendingSaves < 2) {
                // With a ready player, the cover is reloaded from its URL through
                // SnapshotLoadListener. Otherwise the picture view's drawing cache is saved, and
                // saveSnapshot ignores it if it is null.
                if (this.fragment.isPlayerReady()) {
                    ImageLoader.loadImage(ImageUrls.toUrl(this.fragment.mediaItem.mPicture), new SnapshotLoadListener(this));
                } else {
                    this.fragment.saveSnapshot(this.item, this.fragment.pictureView.getDrawingCache());
                }
            }
        }
    }
}
