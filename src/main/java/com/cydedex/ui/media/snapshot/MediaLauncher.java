package com.cydedex.ui.media.snapshot;

import android.content.Context;
import android.content.Intent;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.media.CameraPlayActivity;

/**
 * Opens a device's player.
 */
public class MediaLauncher {

    public static void startLivePlay(Context context, DeviceItem device, int channel) {
        startPlayback(context, device, channel, 0, 0L, false);
    }

    /** mode 0: live; 2: playback from startTime (ms). option is handed to the player. */
    public static void startPlayback(Context context, DeviceItem device, int channel, int mode, long startTime,
                                     boolean option) {
        Intent intent = new Intent(context, CameraPlayActivity.class);
        intent.putExtra("device_item", device);
        intent.putExtra("channel", channel);
        intent.putExtra("play_mode", mode);
        intent.putExtra("start_time", startTime);
        intent.putExtra("play_option", option);
        context.startActivity(intent);
    }
}
