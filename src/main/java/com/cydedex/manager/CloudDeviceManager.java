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
}
