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

    /** The MAC of the camera being installed. */
    public static String currentCameraMac = "";
    /** The current user's cameras by MAC, as loadCameraMap last read them. */
    public static HashMap<String, com.cydedex.user.ModeCamera> cameras = new HashMap<>();

    /** Reads the current user's cameras (by MAC) into cameras and returns it. */
    public static HashMap<String, com.cydedex.user.ModeCamera> loadCameraMap(android.content.Context context) {
        HashMap<String, com.cydedex.user.ModeCamera> map = new HashMap<>();
        for (Isc3Device camera : AppState.getCurrentUser("InstallContext").getIsc3s()) {
            if (camera.getCameraMac() != null) map.put(camera.getCameraMac(), new com.cydedex.user.ModeCamera());
        }
        cameras = map;
        return map;
    }
}
