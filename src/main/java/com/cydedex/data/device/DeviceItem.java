package com.cydedex.data.device;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One of the user's devices as the cloud lists it.
 */
public class DeviceItem implements Serializable {

    public String physical_id;
    /** 1 when the device is online. */
    public int device_online;
    /** Cloud recording: 1 or 2 when the device records all the time, else alarms only. */
    public int if_cvr;

    public static DeviceItem fromJson(JSONObject json) {
        DeviceItem item = new DeviceItem();
        item.physical_id = json.optString("physical_id");
        item.device_online = json.optInt("device_online");
        item.if_cvr = json.optInt("if_cvr");
        return item;
    }
}
