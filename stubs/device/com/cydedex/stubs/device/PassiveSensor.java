package com.cydedex.stubs.device;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Stands for a passive device (a sensor or chime with no network of its own): set off near a
 * device that is in pairing mode, it joins that device, which reports it to the cloud
 * (/device/register naming the device as its hub, as an accessory).
 */
public class PassiveSensor {

    public final String deviceId;
    private final int cloudPort;

    public PassiveSensor(String deviceId, int cloudPort) {
        this.deviceId = deviceId;
        this.cloudPort = cloudPort;
    }

    /** Set off near the device hubId: pairs with it. */
    public void pair(String hubId) throws IOException {
        String body = "physical_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&hub=" + URLEncoder.encode(hubId, "UTF-8")
                + "&accessory=true";
        WifiCamera.registerWithCloud(cloudPort, body);
    }
}
