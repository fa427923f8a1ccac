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

    public String device_name = "";
    public int device_type;
    public String device_model = "";
    /** The camera preset the accessory turns a Pivot to. */
    public String preset_name = "";
    /** A remote's custom button: 1 raises an emergency alarm. */
    public int controller_event;
    /** How long a sounder's buzzer sounds, in seconds. */
    public int buzzer_last;

    /** 1 when the accessory is in use. */
    public int use_on;

    /** The home list's icon of an accessory type. */
    public static int getAccIcon(int type) {
        return com.cydedex.R.drawable.dev_icon_accessory;
    }

    /** An accessory from the cloud's JSON: each field from the key of its name. */
    public static AccessItem fromJson(org.json.JSONObject json) {
        AccessItem item = new AccessItem();
        com.nine.nson.Nson.fromJson(item, json);
        return item;
    }
}
