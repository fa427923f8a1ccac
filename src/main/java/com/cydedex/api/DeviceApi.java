package com.cydedex.api;

import com.cydedex.data.base.JsonItem;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The requests about the user's devices that the app sends to the cloud.
 */
public class DeviceApi {

    /**
     * The hub's settings in one scene mode: each sensor's and the mode's delays ("data": modes
     * with "ModeType", "sensor" and "sets").
     */
    public static void getModeList(String physicalId, int modeType, int page, int withSensors,
                                   HttpApi.HttpResultListener listener) {
        postSceneRequest(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/mode_list").put("physical_id", physicalId)
                .put("mode_type", modeType).put("page", page).put("with_sensors", withSensors), listener);
    }

    /** Sets one setting of the hub's scene mode, such as "arm_delay". */
    public static void setModeConfig(String physicalId, int modeType, String key, String value,
                                     HttpApi.HttpResultListener listener) {
        postSceneRequest(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/mode_config").put("physical_id", physicalId)
                .put("mode_type", modeType).put("key", key).put("value", value), listener);
    }

    /**
     * Sets the alarm settings of the hub's sensors in one scene mode: settings is a JSON array of
     * sensors by "DeviceId"; sensorId names one sensor, "" those in settings.
     */
    public static void setSensorSettings(String physicalId, int modeType, String sensorId, String settings,
                                         HttpApi.HttpResultListener listener) {
        postSceneRequest(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/sensor_settings").put("physical_id", physicalId)
                .put("mode_type", modeType).put("sensor_id", sensorId).put("settings", settings), listener);
    }

    private static void postSceneRequest(HttpParams params, HttpApi.HttpResultListener listener) {
        if (!HttpApi.post(params.put("token", AccountApi.getToken()), listener)) {
            listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
        }
    }

    /** As HttpApi.post; a request that cannot be sent is told to the listener as a network error. */
    private static void post(HttpParams params, HttpApi.HttpResultListener listener) {
        if (!HttpApi.post(params, listener) && listener != null) listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
    }

    /** A request about one device, under the signed-in user's session. */
    private static HttpParams device(String path, String physicalId) {
        return new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, path).put("token", AccountApi.getToken())
                .put("physical_id", physicalId);
    }

    /** Hands only the result code on. */
    private static HttpApi.HttpResultListener codeTo(final DeviceCallbacks.ResultListener listener) {
        return new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                listener.onResult(result);
            }
        };
    }

    public static void setDeviceName(String gid, String physicalId, String name, HttpApi.HttpResultListener listener) {
        post(device("/device/set_name", physicalId).put("gid", gid).put("device_name", name), listener);
    }

    /** The reply's "data" holds the device as the cloud lists it. */
    public static void getDeviceInfo(String physicalId, HttpApi.HttpResultListener listener) {
        post(device("/device/info", physicalId), listener);
    }

    public static void setDeviceParam(String physicalId, int deviceType, String key, int value,
                                      DeviceCallbacks.ResultListener listener) {
        post(device("/device/set_param", physicalId).put("device_type", deviceType).put("key", key)
                .put("value", value), codeTo(listener));
    }

    public static void setDeviceParam(DeviceItem device, String key, int value, DeviceCallbacks.ResultListener listener) {
        post(device("/device/set_param", device.physical_id).put("key", key).put("value", value),
                codeTo(listener));
    }

    /** channels: a JSON array of the channels' settings, each with its physical_id and channel_id. */
    public static void setChannelParams(DeviceItem device, String channels, DeviceCallbacks.ResultListener listener) {
        post(device("/device/set_channel_params", device.physical_id).put("channel_params", channels),
                codeTo(listener));
    }

    /** The reply's "keypad_password" lists the keypad's PINs, each encrypted as the app sent it. */
    public static void getKeypadPasswords(String gid, String physicalId, int type, HttpApi.HttpResultListener listener) {
        post(device("/keypad/list", physicalId).put("gid", gid).put("type", type), listener);
    }

    /** pins: a JSON array of PIN changes, each with its op_type (add, set or del). */
    public static void setKeypadPin(String gid, String physicalId, String deviceName, String pins,
                                    HttpApi.HttpResultListener listener) {
        post(device("/keypad/set", physicalId).put("gid", gid).put("device_name", deviceName)
                .put("keypad_password", pins), listener);
    }

    /** The reply's "smartplug_task" lists the smart switch's timer tasks. */
    public static void querySmartPlugTasks(String gid, String physicalId, int type, HttpApi.HttpResultListener listener) {
        post(device("/smartplug/tasks", physicalId).put("gid", gid).put("type", type), listener);
    }

    /** status: 1 on, 2 off. */
    public static void setSmartPlugStatus(String gid, String physicalId, int status, HttpApi.HttpResultListener listener) {
        post(device("/smartplug/set_status", physicalId).put("gid", gid).put("status", status), listener);
    }

    /** tasks: a JSON array of task changes, each with its op_type (add, set or del). */
    public static void setSmartPlugTasks(String gid, String physicalId, String deviceName, String tasks,
                                         HttpApi.HttpResultListener listener) {
        post(device("/smartplug/set_tasks", physicalId).put("gid", gid).put("device_name", deviceName)
                .put("smartplug_task", tasks), listener);
    }

    /** As setSmartPlugTasks, from the schedule editor. */
    public static void updateTimerTasks(String gid, String physicalId, String tasks, HttpApi.HttpResultListener listener) {
        post(device("/smartplug/timer_tasks", physicalId).put("gid", gid).put("smartplug_task", tasks),
                listener);
    }

    /** The user's device lists: result code, the devices, how many in all. */
    public interface DeviceListCallback {
        void onResult(int result, List<DeviceItem> data, int count);
    }

    /** A page of the user's devices (count from start); flags picks the kinds, a bit each. */
    public static void requestDeviceList(int start, int count, int flags, final DeviceListCallback callback) {
        post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/list").put("token", AccountApi.getToken())
                .put("start", start).put("count", count).put("flags", flags), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<DeviceItem> list = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) list.add(DeviceItem.fromJson(array.optJSONObject(i)));
                callback.onResult(result, list, list.size());
            }
        });
    }

    /** The devices that came online to be added and nobody holds yet. */
    public static void requestAddingDeviceList(boolean newPlatform,
                                               final DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem> callback) {
        post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/adding_list").put("token", AccountApi.getToken())
                .put("new_platform", newPlatform ? 1 : 0), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<AddingDeviceItem> list = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) list.add(AddingDeviceItem.fromJson(array.optJSONObject(i)));
                callback.onResult(result, list, list.size());
            }
        });
    }

    /** Adds the device to the user's devices (for a hub the user has: opens it to a new accessory). */
    public static void addDevice(boolean newPlatform, String physicalId, int deviceType, HttpApi.HttpResultListener listener) {
        post(device("/device/add", physicalId).put("device_type", deviceType).put("new_platform", newPlatform ? 1 : 0),
                listener);
    }

    /** Adds the devices a JSON array names (each its "physical_id" and "device_name") under the user. */
    public static void addDevice(boolean newPlatform, String devices, HttpApi.HttpResultListener listener) {
        post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/add").put("token", AccountApi.getToken())
                .put("devices", devices).put("new_platform", newPlatform ? 1 : 0), listener);
    }

    /** How many cameras are to join the repeater. */
    public static void setRepeaterDeviceCount(boolean newPlatform, int count, String physicalId,
                                              DeviceCallbacks.JsonListCallback<JsonItem> callback) {
        post(device("/device/set_repeater_count", physicalId).put("count", count), listTo(callback));
    }

    /** How many wireless cameras are to join the hub. */
    public static void setWirelessDeviceCount(boolean newPlatform, int count, String physicalId,
                                              DeviceCallbacks.JsonListCallback<JsonItem> callback) {
        post(device("/device/set_wireless_count", physicalId).put("count", count), listTo(callback));
    }

    /** Puts the hub in pairing mode (mode 1: one accessory) until a device joins it. */
    public static void startPairing(boolean newPlatform, int mode, String physicalId,
                                    DeviceCallbacks.JsonListCallback<JsonItem> callback) {
        post(device("/device/start_pairing", physicalId).put("mode", mode), listTo(callback));
    }

    private static HttpApi.HttpResultListener listTo(final DeviceCallbacks.JsonListCallback<JsonItem> callback) {
        return new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<JsonItem> list = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) list.add(new JsonItem(array.optJSONObject(i)));
                callback.onResult(result, list, json == null ? null : json.optString("message"));
            }
        };
    }

    /** controls: a JSON array of accessories, each with its physical_id and controller_event. */
    public static void setAccessoryControl(DeviceItem device, String controls, DeviceCallbacks.ResultListener listener) {
        post(device("/accessory/set_control", device.physical_id).put("accessories", controls), codeTo(listener));
    }

    /** settings: a JSON array of sounders, each with its physical_id and buzzer_last. */
    public static void setBuzzerDuration(DeviceItem device, String settings, DeviceCallbacks.ResultListener listener) {
        post(device("/accessory/set_buzzer", device.physical_id).put("accessories", settings), codeTo(listener));
    }

    /** settings: a JSON object of the light's settings (mode, timer, colour, theme) the cloud keeps. */
    public static void updateSchedule(DeviceItem device, String settings, DeviceCallbacks.ResultListener listener) {
        post(device("/light/set", device.physical_id).put("settings", settings), codeTo(listener));
    }

    /** sensors: a JSON array of the hub's accessories' changes, each by physical_id. */
    public static void setHubSensorInfo(String hubId, int hubType, String sensors, DeviceCallbacks.ResultListener listener) {
        post(device("/hub/set_sensors", hubId).put("hub_type", hubType).put("sensors", sensors),
                codeTo(listener));
    }

    /** Empty values leave the device's other fields as they are. */
    public static void modifyDeviceInfo(String physicalId, String name, String timeZone, String location,
                                        HttpApi.HttpResultListener listener) {
        post(device("/device/modify", physicalId).put("device_name", name).put("time_zone", timeZone)
                .put("location", location), listener);
    }

    /** A setting whose value is text, such as "local_pwd". */
    public static void setDeviceParam(DeviceItem device, String key, String value, DeviceCallbacks.ResultListener listener) {
        post(device("/device/set_param", device.physical_id).put("key", key).put("value", value),
                codeTo(listener));
    }

    /** devices: a JSON array of the hub's accessories to unpair, each by physical_id. */
    public static void removeFromHub(String hubId, int hubType, String devices, DeviceCallbacks.ResultListener listener) {
        post(device("/hub/remove_sensors", hubId).put("hub_type", hubType).put("sensors", devices),
                codeTo(listener));
    }

    /** The reply's "data" holds the hub's "sensor_list". */
    public static void getSensorList(String physicalId, int deviceType, int page, HttpApi.HttpResultListener listener) {
        post(device("/hub/sensor_list", physicalId).put("device_type", deviceType).put("page", page), listener);
    }

    /** The reply's "data" holds the hub's alarm sound settings ("alarm_voice_volume"...). */
    public static void getDeviceData(String physicalId, int deviceType, int page, HttpApi.HttpResultListener listener) {
        post(device("/hub/data", physicalId).put("device_type", deviceType).put("page", page), listener);
    }

    /** voices and delays: JSON arrays of the hub's sounds and delays ("" for none). */
    public static void setVoice(String physicalId, String deviceName, String voices, String delays,
                                HttpApi.HttpResultListener listener) {
        post(device("/hub/set_voice", physicalId).put("device_name", deviceName).put("voice", voices)
                .put("voice_delay", delays), listener);
    }

    /** The reply's "siren_info" holds the siren's "VoiceConfig". */
    public static void getSirenInfo(String gid, String physicalId, int type, HttpApi.HttpResultListener listener) {
        post(device("/siren/info", physicalId).put("gid", gid).put("type", type), listener);
    }

    /** voices: a JSON array of the siren's sounds (voice, volume, lasttime, curts). */
    public static void setSirenVoice(String gid, String physicalId, String deviceName, String voices, String extra,
                                     HttpApi.HttpResultListener listener) {
        post(device("/siren/set_voice", physicalId).put("gid", gid).put("device_name", deviceName)
                .put("VoiceConfig", voices).put("extra", extra), listener);
    }

    public static void setTimeZone(String physicalId, String timeZone, DeviceCallbacks.ResultListener listener) {
        post(device("/device/modify", physicalId).put("device_name", "").put("time_zone", timeZone)
                .put("location", ""), codeTo(listener));
    }

    /** Binds found hubs to the user: devices is a JSON array of their physical_id, device_name and time_zone. */
    public static void bindDevice(boolean newPlatform, String devices, HttpApi.HttpResultListener listener) {
        post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/bind").put("token", AccountApi.getToken())
                .put("devices", devices), listener);
    }

    /** Removes the device's accessories: accessories is a JSON array of {"physical_id"}. */
    public static void deleteAccessories(DeviceItem device, String accessories, DeviceCallbacks.ResultListener listener) {
        post(device("/accessory/delete", device.physical_id).put("accessories", accessories), codeTo(listener));
    }

    /** The device's presets ("data": each with preset_name, trigger_id, preset_on...). */
    public static void getPresets(DeviceItem device, final DeviceCallbacks.PresetListCallback<com.cydedex.data.device.PresetItem> callback) {
        post(device("/preset/list", device.physical_id), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<com.cydedex.data.device.PresetItem> list = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(com.cydedex.data.device.PresetItem.fromJson(array.optJSONObject(i)));
                }
                callback.onResult(result, list);
            }
        });
    }

    /** state: 1 turns the preset on, 0 off. */
    public static void setPresetOn(DeviceItem device, String presetName, int state, DeviceCallbacks.ResultListener listener) {
        post(device("/preset/set_on", device.physical_id).put("preset_name", presetName).put("preset_on", state),
                codeTo(listener));
    }

    public static void deletePreset(DeviceItem device, String presetName, DeviceCallbacks.ResultListener listener) {
        post(device("/preset/delete", device.physical_id).put("preset_name", presetName), codeTo(listener));
    }

    /** The accessories a preset can point at ("data": hub_id, device_type, device_name, trigger_id, free). */
    public static void fetchAccessDevices(DeviceItem device, HttpApi.HttpResultListener listener) {
        post(device("/preset/access_list", device.physical_id), listener);
    }

    /** Asks the cloud whether the device may take a new accessory before the add flow opens. */
    public static void checkAddAccessory(boolean newPlatform, String physicalId, int deviceType,
                                         HttpApi.HttpResultListener listener) {
        post(device("/accessory/check_add", physicalId).put("device_type", deviceType)
                .put("new_platform", newPlatform ? 1 : 0), listener);
    }

    /** The device's accessories ("data": each with physical_id, device_name, device_type...). */
    public static void getAccessoryList(String physicalId, int deviceType, HttpApi.HttpResultListener listener) {
        post(device("/accessory/list", physicalId).put("device_type", deviceType), listener);
    }
}
