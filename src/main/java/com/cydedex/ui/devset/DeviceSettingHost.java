package com.cydedex.ui.devset;

/**
 * The page that hosts a device's setting lists (the smart switch's schedule list is handed one).
 */
public interface DeviceSettingHost {
}
