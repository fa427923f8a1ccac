package com.cydedex.ui.media.playback;

/**
 * Told which slot of the multi-camera page is selected.
 */
public interface SelectionListener {
    void onSelectionChanged(int index);
}
