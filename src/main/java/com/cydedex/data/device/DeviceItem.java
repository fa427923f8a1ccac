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

    public String device_name = "";
    public String device_model = "";
    /** 0 camera, 1 NVR, 2 DVR, 3 and 8 doorbells, 6 and 14 lights, 7 Pivot, 30 hub. */
    public int device_type;
    /** The firmware version it runs, and the newest the cloud offers with its notes and file. */
    public String device_version = "";
    public String last_version = "";
    public String update_description = "";
    public String update_url = "";
    /** 1 while upgrading, 2 after a failed upgrade, else 0. */
    public int update_state;
    /** 1 when the upgrade may not be put off. */
    public int force_upgrade;
    /** 2 or 3 when its battery is low. */
    public int battery_level;
    /** Capability bits; -1 when the cloud did not tell. */
    public long extend = -1;
    /** The devices behind this one (a hub's accessories, a recorder's channels). */
    public ArrayList<AccessItem> passive_device = new ArrayList<>();

    /** Reads the fields above from the cloud's record of the device; returns this item. */
    public DeviceItem readDetails(JSONObject json) {
        device_name = json.optString("device_name");
        device_model = json.optString("device_model");
        device_type = json.optInt("device_type");
        versionFromString(json.toString());
        update_description = json.optString("update_description");
        update_url = json.optString("update_url");
        force_upgrade = json.optInt("force_upgrade");
        battery_level = json.optInt("battery_level");
        extend = json.optLong("extend", -1);
        return this;
    }

    public int type() {
        return device_type;
    }

    public String version() {
        return device_version;
    }

    /** Devices of the older iSmartAlarm cloud carry IDs that start with "ISA". */
    public boolean isNewPlatformDevice() {
        return physical_id == null || !physical_id.startsWith("ISA");
    }

    /** An iSmartAlarm camera (the older cloud's devices other than its hub). */
    public boolean isISA() {
        return !isNewPlatformDevice() && device_type != 30;
    }

    public boolean isOnline() {
        return device_online == 1;
    }

    public boolean isForceUpgrade() {
        return force_upgrade == 1;
    }

    /** True when the cloud offers a version other than the one the device runs. */
    public boolean canUpgrade() {
        return !last_version.isEmpty() && !last_version.equals(device_version);
    }

    public void setUpgradeOk() {
        device_version = last_version;
        update_state = 0;
    }

    /** Whether capability bit is set; whenUnknown when the cloud did not tell. */
    public boolean isExtendValid(int bit, boolean whenUnknown) {
        return extend < 0 ? whenUnknown : (extend >> bit & 1) == 1;
    }

    /** The version fields as JSON text, for versionFromString. */
    public String versionToString() {
        try {
            return new JSONObject().put("device_version", device_version).put("last_version", last_version)
                    .put("update_state", update_state).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    public void versionFromString(String text) {
        try {
            JSONObject json = new JSONObject(text);
            device_version = json.optString("device_version");
            last_version = json.optString("last_version");
            update_state = json.optInt("update_state");
        } catch (org.json.JSONException e) {
            // not version JSON: the fields stay
        }
    }
    /** The hub or group the device belongs to. */
    public String gid;
    /** Motion tracking: 1 on. */
    public int motion_trace;
    /** Night vision mode: 1 auto, 2 on, 3 off; night_level is the auto mode's level (0 to 2). */
    public int nightvision;
    public int night_level;
    /** A repeater's signal level, 1 to 3. */
    public int signal_intensity;
    /** A smart switch's plug state: 1 on, else off. */
    public int no_read_num;
}
