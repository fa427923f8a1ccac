package com.cydedex.manager;

import com.cydedex.api.AccountApi;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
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

    public interface ResultListCallback {
        void onResult(int resultCode, List<DeviceItem> items);
    }

    public interface DeviceStatusCallback {
        /** status: 0 up to date, 1 upgrading, 2 upgrade failed, 3 upgrade offered. */
        void onStatus(int resultCode, String deviceId, int status, int progress);
    }

    public interface DeviceItemCallback {
        void onResult(DeviceItem item);
    }

    public interface UpgradeStatusListener {
        void onStatusChanged(String physicalId, int status, DeviceItem item);
    }

    private final List<UpgradeStatusListener> upgradeListeners = new ArrayList<>();

    public void addUpgradeListener(UpgradeStatusListener listener) {
        upgradeListeners.add(listener);
    }

    public void removeUpgradeListener(UpgradeStatusListener listener) {
        upgradeListeners.remove(listener);
    }

    private void notifyUpgrade(String physicalId, int status, DeviceItem item) {
        for (UpgradeStatusListener listener : new ArrayList<>(upgradeListeners)) {
            listener.onStatusChanged(physicalId, status, item);
        }
    }

    /** The device of the last list with this id, or null. */
    public DeviceItem getDevice(String physicalId) {
        for (DeviceItem device : devices) {
            if (device.physical_id != null && device.physical_id.equals(physicalId)) return device;
        }
        return null;
    }

    /**
     * The cloud's records of item's device (from the kept list when fromCache and it is there);
     * callback gets them on the main thread.
     */
    public void queryDeviceList(DeviceItem item, boolean fromCache, final ResultListCallback callback) {
        DeviceItem kept = fromCache ? getDevice(item.physical_id) : null;
        if (kept != null) {
            List<DeviceItem> list = new ArrayList<>();
            list.add(kept);
            callback.onResult(ResultCodes.SUCCESS, list);
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.add(item.physical_id);
        query(ids, callback);
    }

    /** The cloud's records of the devices with these IDs; an empty list on failure. */
    public void queryDevices(List<String> physicalIds, final DeviceListCallback callback) {
        query(physicalIds, new ResultListCallback() {
            @Override
            public void onResult(int resultCode, List<DeviceItem> items) {
                callback.onResult(items);
            }
        });
    }

    private void query(List<String> physicalIds, final ResultListCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/query");
        params.put("token", AccountApi.getToken()).put("physical_ids", android.text.TextUtils.join(",", physicalIds));
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<DeviceItem> list = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; ResultCodes.isSuccess(result) && array != null && i < array.length(); i++) {
                    list.add(DeviceItem.fromJson(array.optJSONObject(i)).readDetails(array.optJSONObject(i)));
                }
                callback.onResult(result, list);
            }
        });
        if (!sent) callback.onResult(ResultCodes.NETWORK_ERROR, new ArrayList<DeviceItem>());
    }

    /** The device from the kept list, else from the cloud; null when neither has it. */
    public void getDeviceById(String physicalId, final DeviceItemCallback callback) {
        DeviceItem item = new DeviceItem();
        item.physical_id = physicalId;
        queryDeviceList(item, true, new ResultListCallback() {
            @Override
            public void onResult(int resultCode, List<DeviceItem> items) {
                if (callback != null) callback.onResult(items.isEmpty() ? null : items.get(0));
            }
        });
    }

    /** Asks the cloud to upgrade the device's firmware over the air. */
    public void upgradeDevice(DeviceItem item, final DeviceCallbacks.ResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/upgrade");
        params.put("token", AccountApi.getToken()).put("physical_id", item.physical_id)
                .put("version", item.last_version);
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                listener.onResult(result);
            }
        });
        if (!sent) listener.onResult(ResultCodes.NETWORK_ERROR);
    }

    /** The device's upgrade status as the cloud knows it; the upgrade listeners hear it too. */
    public void queryDeviceStatus(final String physicalId, boolean oldPlatform, final DeviceStatusCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/upgrade_status");
        params.put("token", AccountApi.getToken()).put("physical_id", physicalId).put("old_platform", oldPlatform ? 1 : 0);
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (!ResultCodes.isSuccess(result) || data == null) {
                    callback.onStatus(result, physicalId, -1, 0);
                    return;
                }
                int status = data.optInt("status");
                JSONObject device = data.optJSONObject("device");
                if (device != null) {
                    notifyUpgrade(physicalId, status, DeviceItem.fromJson(device).readDetails(device));
                }
                callback.onStatus(result, physicalId, status, data.optInt("progress"));
            }
        });
        if (!sent) callback.onStatus(ResultCodes.NETWORK_ERROR, physicalId, -1, 0);
    }

    /**
     * Keeps item as the device's copy and tells the upgrade listeners; listener (may be null) then
     * hears success.
     */
    public void updateDeviceInfo(DeviceItem item, int channel, DeviceCallbacks.ResultListener listener) {
        DeviceItem kept = getDevice(item.physical_id);
        if (kept != null) devices.set(devices.indexOf(kept), item);
        notifyUpgrade(item.physical_id, item.update_state, item);
        if (listener != null) listener.onResult(ResultCodes.SUCCESS);
    }

    /** Sets one of the device's settings in the cloud; listener gets the result code. */
    public void setDeviceParam(DeviceItem device, String key, int value, DeviceCallbacks.ResultListener listener) {
        DeviceApi.setDeviceParam(device, key, value, listener);
    }

    /**
     * The cloud's records of an NVR (kept as physicalId) and of its channels' cameras, with the
     * versions they run and the newest offered.
     */
    public void requestNvrUpgradeInfo(String physicalId, String version, ResultListCallback callback) {
        List<String> ids = new ArrayList<>();
        ids.add(physicalId);
        DeviceItem kept = getDevice(physicalId);
        for (int i = 0; kept != null && i < kept.passive_device.size(); i++) {
            ids.add(kept.passive_device.get(i).physical_id);
        }
        query(ids, callback);
    }

    /** Removes the device from the user's account; listener gets the result code. */
    public void removeDevice(final String physicalId, final DeviceCallbacks.ResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/remove");
        params.put("token", AccountApi.getToken()).put("physical_id", physicalId);
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) devices.remove(getDevice(physicalId));
                listener.onResult(result);
            }
        });
        if (!sent) listener.onResult(ResultCodes.NETWORK_ERROR);
    }

    /** Renames the device in the cloud, then keeps the name; listener gets the result code. */
    public void setDeviceName(final DeviceItem item, final String name, final DeviceCallbacks.ResultListener listener) {
        DeviceApi.setDeviceName(item.gid, item.physical_id, name, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                DeviceItem kept = getDevice(item.physical_id);
                if (ResultCodes.isSuccess(result) && kept != null) kept.device_name = name;
                listener.onResult(result);
            }
        });
    }

    /** The user's devices as a reload reports them: loaded (or not) with the list. */
    public interface DeviceListListener {
        void onListChanged(int status, boolean canLoadMore, List<DeviceItem> items);

        void onListLoaded(boolean success, List<DeviceItem> items);
    }

    /** As getDeviceList(DeviceListCallback), told as loaded when the cloud answered with the list. */
    public void getDeviceList(final DeviceListListener listener) {
        boolean sent = HttpApi.post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/list").put("token", AccountApi.getToken()),
                new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int result, JSONObject json) {
                        JSONArray array = json == null ? null : json.optJSONArray("data");
                        boolean success = ResultCodes.isSuccess(result) && array != null;
                        if (success) {
                            List<DeviceItem> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) list.add(DeviceItem.fromJson(array.optJSONObject(i)));
                            devices = list;
                        }
                        listener.onListLoaded(success, new ArrayList<>(devices));
                    }
                });
        if (!sent) listener.onListLoaded(false, new ArrayList<>(devices));
    }

    /** What the cloud did with one device of an addDevices request. */
    public static class DeviceResult {
        public String physical_id;
        public int result;
    }

    public interface AddDeviceCallback {
        void onResult(int result, List<DeviceResult> resultList, JSONObject object);
    }

    /**
     * Adds devices found on the LAN to the user's: devicesJson is a JSON array of physical_id,
     * device_name, time_zone, local_pwd (and device_mac). callback gets the code, each device's
     * result and the reply, on the main thread.
     */
    public void addDevices(boolean newPlatform, String devicesJson, final AddDeviceCallback callback) {
        DeviceApi.bindDevice(newPlatform, devicesJson, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<DeviceResult> results = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    DeviceResult item = new DeviceResult();
                    item.physical_id = array.optJSONObject(i).optString("physical_id");
                    item.result = array.optJSONObject(i).optInt("result");
                    results.add(item);
                }
                callback.onResult(result, results, json);
            }
        });
    }
}
