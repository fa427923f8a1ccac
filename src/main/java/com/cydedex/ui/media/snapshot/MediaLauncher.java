package com.cydedex.ui.media.snapshot;

import android.content.Context;
import android.content.Intent;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.media.CameraPlayActivity;

/**
 * Opens a device's player: live (mode 0), playback of the device's card (1) or of the cloud (2)
 * from startTime (ms), or the cloud's offers (3, 4).
 */
public class MediaLauncher {

    public static void startLivePlay(Context context, DeviceItem device, int channel) {
        launch(context, device, channel, 0, 0L);
    }

    public static void launch(Context context, DeviceItem device, int channel, int mode, long startTime) {
        context.startActivity(intent(context, device, channel, mode, startTime));
    }

    /** from: the screen that opens the player (2: the multi-camera page). */
    public static void launch(Context context, DeviceItem device, int channel, int mode, long startTime, int from) {
        Intent intent = intent(context, device, channel, mode, startTime);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    /** option is handed to the player as "play_option". */
    public static void startPlayback(Context context, DeviceItem device, int channel, int mode, long startTime,
                                     boolean option) {
        Intent intent = intent(context, device, channel, mode, startTime);
        intent.putExtra("play_option", option);
        context.startActivity(intent);
    }

    /**
     * Playback of an alarm's clip by the device's id, from startTime (seconds): offsetMillis is the
     * device's clock offset, duration the clip's length in seconds; needOsd asks for the time on the
     * picture; cloud plays the cloud's copy, else the device's card.
     */
    public static void startPlayback(Context context, String physicalId, String deviceName, long startTime,
                                     long offsetMillis, int duration, boolean needOsd, boolean cloud) {
        DeviceItem device = new DeviceItem();
        device.physical_id = physicalId;
        device.device_name = deviceName;
        device.device_online = 1;
        Intent intent = intent(context, device, 0, cloud ? 2 : 1, startTime * 1000L + offsetMillis);
        intent.putExtra("play_duration", duration);
        intent.putExtra("need_osd", needOsd);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, DeviceItem device, int channel, int mode, long startTime) {
        Intent intent = new Intent(context, CameraPlayActivity.class);
        intent.putExtra("device_item", device);
        intent.putExtra("channel", channel);
        intent.putExtra("play_mode", mode);
        intent.putExtra("start_time", startTime);
        return intent;
    }
}
