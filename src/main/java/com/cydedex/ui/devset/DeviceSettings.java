package com.cydedex.ui.devset;

/**
 * Settings of the current device, one instance held by AppState.
 */
public class DeviceSettings {
}
