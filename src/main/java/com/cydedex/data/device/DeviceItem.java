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
    /** The devices behind this one (a hub's accessories, a recorder's channels). */
    public ArrayList<AccessItem> passive_device = new ArrayList<>();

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
        device_extend_capacity = json.optString("device_extend_capacity");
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

    public String getDeviceName() {
        return device_name == null || device_name.isEmpty() ? physical_id : device_name;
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

    /** 1 while the device is one the user has just added. */
    public int is_new;
    /** How many cameras have joined the device (a repeater's or hub's channels in use). */
    public int device_channel;

    public boolean isNewDevice() {
        return is_new == 1;
    }
    /** How long the device's buzzer sounds, in seconds. */
    public int buzzer_last;

    /** A light's brightness (0-255), colour ("r,g,b"), breathing (1 on, 2 off) and theme (49-56). */
    public int light_brightness;
    public String light_rgb = "";
    public int breathe_switch;
    public int theme_id;
    /** A night light's colour (0 warm white, 1 green, 2 blue), mode (0 manual, 1 timer, 2 auto) and timer ("HH:mm"). */
    public int light_color;
    public int light_mode;
    public String light_from = "";
    public String light_to = "";

    public DeviceItem() {
    }

    public DeviceItem(String physicalId, int deviceType) {
        physical_id = physicalId;
        device_type = deviceType;
    }

    /** 5 when the user only sees the device (it is left off the home list). */
    public int is_owner;
    /** An accessory's hub, that hub's type, and the accessory's channel on it. */
    public String hub_id;
    public int hub_type;
    public int channel_id;
    /** A group's devices by physical id. */
    public ArrayList<String> members = new ArrayList<>();
    /** The device's time zone id, such as "Europe/Paris". */
    public String time_zone;
    public int battery_percent;
    public String device_supply_capacity;
    /** A lock: 0 unlocked. */
    public int locked;
    public String real_name;
    /**
     * The settings page's entries: item types, switch keys and the switches' states, each a
     * comma-separated list ("0,1", "device_on,motion_trace", "1,0").
     */
    public String capacity_setting_item = "";
    public String capacity_setting_switch = "";
    public String capacity_setting_switch_status = "";
    /** A hub sensor's fields, as its sensor list gives them. */
    public int SensorType;
    public int schedule_on;
    public String location_zipcode;
    public int id;
    public String create_time;
    public String bind_time;
    public int ArmedType;
    public int device_status;
    public int white_switch;
    public int PowerSupplyMode;
    public int IsActive;
    public String config;

    /** A deep copy. */
    public DeviceItem copy() {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(bytes).writeObject(this);
            return (DeviceItem) new java.io.ObjectInputStream(
                    new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A group's member devices, as loaded. */
    public void fillDevices(java.util.List<DeviceItem> list) {
        devices = list;
    }

    /** The accessory with this physical id, or null. */
    public AccessItem getAccessItem(String physicalId) {
        for (AccessItem item : passive_device) {
            if (item.physical_id != null && item.physical_id.equals(physicalId)) return item;
        }
        return null;
    }

    public int getCapacitySettingCount() {
        return entries(capacity_setting_item).length;
    }

    public int getCapacitySettingSwitchCount() {
        return entries(capacity_setting_switch).length;
    }

    /** The entries of a comma-separated list (none for an empty one). */
    public static String[] entries(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    public boolean isShared() {
        return is_shared == 1;
    }
}
