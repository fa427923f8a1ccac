package com.cydedex.manager;

import com.cydedex.data.device.CloudDeviceItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The cloud recording plans of the user's devices, as last told; none until one is told.
 */
public class CloudDeviceManager {

    private static CloudDeviceManager instance;

    private final Map<String, CloudDeviceItem> devices = new HashMap<>();

    public static synchronized CloudDeviceManager getInstance() {
        if (instance == null) instance = new CloudDeviceManager();
        return instance;
    }

    /** The plan of the device with this id, or null. */
    public CloudDeviceItem getCloudDevice(String physicalId) {
        return devices.get(physicalId);
    }

    /**
     * Asks the cloud for the plans of the user's devices ("data": physical_id, status, end_time)
     * and keeps them; listener gets the result code, on the main thread.
     */
    public void queryCloudDevices(final com.cydedex.api.DeviceCallbacks.ResultListener listener) {
        com.cydedex.net.HttpApi.post(new com.cydedex.network.HttpParams(com.cydedex.net.DeviceModelUtil.HostType.HOST_TYPE_DEVICE_MGR,
                "/cloud/device_list").put("token", com.cydedex.api.AccountApi.getToken()), new com.cydedex.net.HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, org.json.JSONObject json) {
                org.json.JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    org.json.JSONObject entry = array.optJSONObject(i);
                    CloudDeviceItem item = new CloudDeviceItem();
                    item.physical_id = entry.optString("physical_id");
                    item.status = entry.optInt("status");
                    item.end_time = entry.optLong("end_time");
                    devices.put(item.physical_id, item);
                }
                listener.onResult(result);
            }
        });
    }
}
