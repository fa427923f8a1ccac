package com.cydedex.api;

/**
 * The requests about the user's devices that the app sends to the cloud.
 */
public class DeviceApi {
}
