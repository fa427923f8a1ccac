package com.cydedex.support.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions by bit flag: each bit of a flag set stands for one permission.
 */
public class PermissionUtil {

    /** Bit i of a flag set is PERMISSIONS[i]. */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,                  // 1
            Manifest.permission.RECORD_AUDIO,            // 2
            Manifest.permission.WRITE_EXTERNAL_STORAGE,  // 4
            Manifest.permission.READ_PHONE_STATE,        // 8
            Manifest.permission.READ_EXTERNAL_STORAGE,   // 16
            Manifest.permission.BLUETOOTH_CONNECT,       // 32
            Manifest.permission.ACCESS_COARSE_LOCATION,  // 64
            Manifest.permission.ACCESS_FINE_LOCATION,    // 128
            Manifest.permission.POST_NOTIFICATIONS,      // 256
    };

    /** What the main screen asks for when it opens; from Android 13 also posting notifications. */
    private static final int MAIN_PERMISSIONS = 1 | 2;
    private static final int TIRAMISU_PERMISSIONS = MAIN_PERMISSIONS | 256;
    private static final int REQUEST_CODE = 100;

    private static String[] permissionsOf(int flags) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((flags & (1 << i)) != 0) list.add(PERMISSIONS[i]);
        }
        return list.toArray(new String[0]);
    }

    /** The flags of those of flags not granted yet. */
    private static int missing(Context context, int flags) {
        int missing = 0;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((flags & (1 << i)) != 0 && ContextCompat.checkSelfPermission(context, PERMISSIONS[i])
                    != PackageManager.PERMISSION_GRANTED) {
                missing |= 1 << i;
            }
        }
        return missing;
    }

    /** True when a permission of flags is granted (192: fine or coarse location). */
    public static boolean hasPermission(Context context, int flags) {
        return missing(context, flags) != flags;
    }

    public static void requestPermission(Activity activity, int flags, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissionsOf(flags), requestCode);
    }

    public static int checkPermissions(Activity activity) {
        return missing(activity, MAIN_PERMISSIONS);
    }

    public static int checkTiramisuPermissions(Activity activity) {
        return missing(activity, TIRAMISU_PERMISSIONS);
    }

    public static void requestPermissions(Activity activity, int flags) {
        requestPermission(activity, flags, REQUEST_CODE);
    }

    public static void requestTiramisuPermissions(Activity activity, int flags) {
        requestPermission(activity, flags, REQUEST_CODE);
    }

    /** True when the Wi-Fi setup's permission is granted: fine location (it reads the network's name). */
    public static boolean hasPermission(Context context) {
        return hasPermission(context, 128);
    }

    /** Asks for the Wi-Fi setup's permission for the page; its onRequestPermissionsResult gets requestCode. */
    public static void requestPermission(androidx.fragment.app.Fragment fragment, int requestCode) {
        fragment.requestPermissions(permissionsOf(128), requestCode);
    }
}
