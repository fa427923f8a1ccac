package com.cydedex.manager;

import com.cydedex.api.AccountApi;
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
 * The user's devices: the list the cloud keeps, and the last one it sent, which stands in when the
 * cloud cannot be reached.
 */
public class DeviceManager {

    public interface DeviceListCallback {
        void onResult(List<DeviceItem> deviceItemList);
    }

    private static DeviceManager instance;

    private List<DeviceItem> devices = new ArrayList<>();

    public static synchronized DeviceManager getInstance() {
        if (instance == null) instance = new DeviceManager();
        return instance;
    }

    /** Asks the cloud for the user's devices; callback gets them on the main thread, never null. */
    public void getDeviceList(final DeviceListCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/list");
        params.put("token", AccountApi.getToken());
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONArray array = json == null ? null : json.optJSONArray("data");
                if (ResultCodes.isSuccess(result) && array != null) {
                    List<DeviceItem> list = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(DeviceItem.fromJson(array.optJSONObject(i)));
                    }
                    devices = list;
                }
                callback.onResult(new ArrayList<>(devices));
            }
        });
        if (!sent) callback.onResult(new ArrayList<>(devices));
    }

    public interface DeviceItemCallback {
        void onDeviceItem(DeviceItem item);
    }

    /** The device of physicalId from the cloud's list (the last one when it cannot be reached); null when none. */
    public void getDeviceItem(final String physicalId, final DeviceItemCallback callback) {
        getDeviceList(new DeviceListCallback() {
            @Override
            public void onResult(List<DeviceItem> deviceItemList) {
                for (DeviceItem item : deviceItemList) {
                    if (item.physical_id.equals(physicalId)) {
                        callback.onDeviceItem(item);
                        return;
                    }
                }
                callback.onDeviceItem(null);
            }
        });
    }
}
