package com.cydedex.common;

import com.cydedex.R;

/**
 * The frames of the add-device pages' looping pictures.
 */
public class AnimationFrames {

    /** Devices joining the Wi-Fi network. */
    public static final int[] WIFI_CONNECT_FRAMES = {R.drawable.adddev_frame_wifi_1, R.drawable.adddev_frame_wifi_2};
    /** Waiting for devices to come online. */
    public static final int[] LOADING = {R.drawable.adddev_frame_loading_1, R.drawable.adddev_frame_loading_2};
    /** A device pairing with the hub. */
    public static final int[] CONNECTING = {R.drawable.adddev_frame_wifi_1, R.drawable.adddev_frame_loading_1};
}
