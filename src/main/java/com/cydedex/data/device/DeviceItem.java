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

    public String device_name;
    public int device_type;
    public String device_version;
    /** 1 when the device is switched on (its camera streams). */
    public int device_on = 1;
    /** 1 when the device is shared with the user rather than owned. */
    public int is_shared;
    /** 1 when the device can record to the cloud. */
    public int support_cvr;
    /** The device's clock offset from UTC, in seconds. */
    public int offset_seconds;
    /** How many video channels the device has (an NVR has several). */
    public int channel_num = 1;
    /** The device's address on the user's LAN, when known. */
    public String upnp_ip;
    public int upnp_port;
    /** Capability flags, one character per bit, '1' when set. */
    public String device_extend_capacity;
    /** The members of a group (type 65535). */
    public java.util.List<DeviceItem> devices;

    public int type() {
        return device_type;
    }

    public String getDeviceName() {
        return device_name == null || device_name.isEmpty() ? physical_id : device_name;
    }

    public boolean isOnline() {
        return device_online == 1;
    }

    public boolean isDeviceon() {
        return device_on == 1;
    }

    public boolean isOwned() {
        return is_shared == 0;
    }

    public boolean isGroup() {
        return device_type == 65535;
    }

    /** A recorder of several cameras' channels. */
    public boolean isNvr() {
        return !isGroup() && channel_num > 1;
    }

    public boolean isDoorbell() {
        return device_type == 3 || device_type == 8;
    }

    public int channelCount() {
        return isGroup() && devices != null ? devices.size() : Math.max(1, channel_num);
    }

    /** Capability bit; defaultValue when the device does not say. */
    public boolean isExtendValid(int bit, boolean defaultValue) {
        if (device_extend_capacity == null || device_extend_capacity.length() <= bit) return defaultValue;
        return device_extend_capacity.charAt(bit) == '1';
    }

    /** A 180-degree lens (capability bit 7). */
    public boolean is180IpcCam() {
        return isExtendValid(7, false);
    }

    /** 16:9 picture (capability bit 8). */
    public boolean isWideScreen() {
        return isExtendValid(8, true);
    }

    /** A doorbell with a 16:9 picture (capability bit 9). */
    public boolean isDoorbellWideScreen() {
        return isExtendValid(9, false);
    }

    /** Full screen while live time is limited (capability bit 10). */
    public boolean isSupportFullScreenPlay() {
        return isExtendValid(10, true);
    }

    public boolean isNarrowScreenDevice() {
        return !isWideScreen();
    }
}
