package com.cydedex.engine;

import com.cydedex.data.device.DeviceItem;

/**
 * Plays a device's alarm clips from the cloud, on the playback time axis.
 */
public class AlertPlayer extends DevicePlayer {

    public AlertPlayer(DeviceItem item, int channel) {
        super(item, channel);
        playMode = 2;
    }
}
