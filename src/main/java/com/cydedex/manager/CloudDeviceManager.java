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

    private java.util.List<CloudDeviceItem> cloudDevices;

    /** The plans as the cloud last listed them all; null until listed. */
    public java.util.List<CloudDeviceItem> getCloudDevices() {
        return cloudDevices;
    }

    public synchronized void setCloudDevices(java.util.List<CloudDeviceItem> items) {
        cloudDevices = items;
        devices.clear();
        for (CloudDeviceItem item : items) devices.put(item.physical_id, item);
    }

    /** The status of the device's plan (see CloudDeviceItem); 0 when none is listed. */
    public int getCloudState(com.cydedex.data.device.DeviceItem device) {
        CloudDeviceItem item = getCloudDevice(device.physical_id);
        return item == null ? 0 : item.status;
    }
}
