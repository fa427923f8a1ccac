package com.cydedex.api;

/**
 * The callbacks of the device requests to the cloud.
 */
public class DeviceCallbacks {

    public interface ResultListener {
        void onResult(int result);
    }
}
