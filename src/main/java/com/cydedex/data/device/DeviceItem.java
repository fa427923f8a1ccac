package com.cydedex.data.device;

import com.nine.nson.Nson;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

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
        // every other field from the key of its name
        Nson.fromJson(item, json);
        return item;
    }

    /** The hub or group the device belongs to. */
    public String gid;
    public String device_name;
    /** Motion tracking: 1 on. */
    public int motion_trace;
    /** Night vision mode: 1 auto, 2 on, 3 off; night_level is the auto mode's level (0 to 2). */
    public int nightvision;
    public int night_level;
    /** The devices behind this one (a hub's accessories, a recorder's channels). */
    public ArrayList<AccessItem> passive_device;
    /** A repeater's signal level, 1 to 3. */
    public int signal_intensity;
    /** A smart switch's plug state: 1 on, else off. */
    public int no_read_num;
}
