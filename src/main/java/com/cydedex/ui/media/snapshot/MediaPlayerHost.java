package com.cydedex.ui.media.snapshot;

/**
 * A screen that plays a camera's video, which the app can tell to stop.
 */
public interface MediaPlayerHost {

    void stopPlayback();
}
