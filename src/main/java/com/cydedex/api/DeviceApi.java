package com.cydedex.api;

import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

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
}
