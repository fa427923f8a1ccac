package com.cydedex.data.device;

/**
 * An accessory of a device, such as a sensor paired to a hub or a camera, as the cloud lists it:
 * a device of its own (its ID, name, type, channel, battery and night vision are DeviceItem's).
 */
public class AccessItem extends DeviceItem {

    /** The camera preset the accessory turns a Pivot to. */
    public String preset_name = "";
    /** A remote's custom button: 1 raises an emergency alarm. */
    public int controller_event;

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
