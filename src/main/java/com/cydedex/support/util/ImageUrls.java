package com.cydedex.support.util;

import com.cydedex.net.DeviceModelUtil;

/**
 * The URLs of the pictures the cloud's file server keeps.
 */
public class ImageUrls {

    /** The user's profile photo by its id. */
    public static String getPhotoUrl(String photoId) {
        String host = DeviceModelUtil.getHost(DeviceModelUtil.HostType.HOST_TYPE_FILE_SERVER);
        return host == null ? null : host + "/user/photo?photoid=" + photoId;
    }

    /** A path on the cloud's file server as a full URL; null when no file server is known. */
    public static String buildUrl(String path) {
        String host = DeviceModelUtil.getHost(DeviceModelUtil.HostType.HOST_TYPE_FILE_SERVER);
        return host == null ? null : host + path;
    }

    /** A file on the phone as a URL the image loader opens. */
    public static String toUrl(String path) {
        return path == null ? null : "file://" + path;
    }
}
