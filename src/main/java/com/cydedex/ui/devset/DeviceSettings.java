package com.cydedex.ui.devset;

/**
 * Settings of the current device, one instance held by AppState: the secret key its hub gave.
 */
public class DeviceSettings {

    public String secretKey = "";

    /** Sets the setting the name tells ("setSecretKey") to value. */
    public void call(String value, String name) {
        if ("setSecretKey".equals(name)) {
            secretKey = value;
        }
    }
}
