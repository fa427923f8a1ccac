package com.cydedex.ui.media;

/**
 * A doorbell's player, opened by its call: "device_item" and "call_state" (1 ringing). The media
 * job answers the call here.
 */
public class DoorbellCameraPlayActivity extends CameraPlayActivity {
}
