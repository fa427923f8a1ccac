package com.cydedex.api;

import java.util.List;

/**
 * The callbacks of the device requests to the cloud.
 */
public class DeviceCallbacks {

    public interface ResultListener {
        void onResult(int result);
    }

    /** The cloud's adding list: result code, the devices, how many in all. */
    public interface AddingDeviceListCallback<T> {
        void onResult(int result, List<T> data, int count);
    }

    /** A reply's "data" list: result code, its entries, the reply's message. */
    public interface JsonListCallback<T> {
        void onResult(int result, List<T> data, String message);
    }

    /** A device's presets: result code and the list. */
    public interface PresetListCallback<T> {
        void onResult(int result, List<T> list);
    }
}
