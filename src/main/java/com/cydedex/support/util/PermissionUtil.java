package com.cydedex.support.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The runtime permissions the app asks for when the main screen opens. A flag has bit i set when
 * permission i of its list is not granted yet.
 */
public class PermissionUtil {

    private static final int REQUEST_CODE = 100;

    /** From Android 13 the app must also ask to post notifications. */
    private static final String[] TIRAMISU_PERMISSIONS = {
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public static int checkTiramisuPermissions(Activity activity) {
        return check(activity, TIRAMISU_PERMISSIONS);
    }

    public static void requestTiramisuPermissions(Activity activity, int flag) {
        request(activity, TIRAMISU_PERMISSIONS, flag);
    }

    public static int checkPermissions(Activity activity) {
        return check(activity, PERMISSIONS);
    }

    public static void requestPermissions(Activity activity, int flag) {
        request(activity, PERMISSIONS, flag);
    }

    private static int check(Activity activity, String[] permissions) {
        int flag = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                flag |= 1 << i;
            }
        }
        return flag;
    }

    private static void request(Activity activity, String[] permissions, int flag) {
        List<String> asked = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if ((flag & (1 << i)) != 0) asked.add(permissions[i]);
        }
        if (!asked.isEmpty()) {
            ActivityCompat.requestPermissions(activity, asked.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
