package com.cydedex.data.device;

import java.io.Serializable;

/**
 * An accessory of a device, such as a sensor paired to a hub or a camera, as the cloud lists it.
 */
public class AccessItem implements Serializable {

    /** 2 or 3 when its battery is low. */
    public int battery_level;
    public String physical_id;
    /** The channel of the recorder the accessory sits on. */
    public int channel_id;
    /** As DeviceItem's: night vision mode and the auto mode's level. */
    public int nightvision;
    public int night_level;
    public String device_name;
    public String device_model;
}
