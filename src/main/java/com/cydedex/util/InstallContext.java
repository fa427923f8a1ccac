package com.cydedex.util;

import com.cydedex.user.Isc3Device;

import java.util.HashMap;

/**
 * What device installing and upgrading learnt last: the cameras the LAN search found, by device
 * ID, and the newest firmware version seen for each camera type.
 */
public class InstallContext {

    public static HashMap<String, Isc3Device> cameraUdpList = new HashMap<>();
    public static String firmwareVersionType2 = "";
    public static String firmwareVersionType4 = "";
    public static String firmwareVersionType5 = "";
    public static String firmwareVersionType6 = "";
}
