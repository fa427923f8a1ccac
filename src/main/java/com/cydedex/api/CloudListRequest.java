package com.cydedex.api;

import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.network.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the cloud for the cloud recording plans of the user's devices.
 */
public class CloudListRequest {

    public interface CloudListCallback {
        /** items is null when the request failed; requestId is the physical id asked about. */
        void onResult(int result, List<CloudDeviceItem> items, String requestId);
    }

    /** The plan of the device physicalId, or of every device when it is null; false when not sent. */
    public static boolean requestCloudList(final String physicalId, final CloudListCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/cloud/list").put("token", AccountApi.getToken());
        if (physicalId != null) params.put("physical_id", physicalId);
        return HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONArray data = json == null ? null : json.optJSONArray("data");
                List<CloudDeviceItem> items = null;
                if (data != null) {
                    items = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        CloudDeviceItem item = new CloudDeviceItem();
                        item.physical_id = data.optJSONObject(i).optString("physical_id");
                        item.status = data.optJSONObject(i).optInt("status");
                        item.end_time = data.optJSONObject(i).optLong("end_time");
                        items.add(item);
                    }
                }
                callback.onResult(result, items, physicalId);
            }
        });
    }
}
