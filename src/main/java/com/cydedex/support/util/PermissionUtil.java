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
            Manifest.permission.ACCESS_FINE_LOCATION,    // 64
            Manifest.permission.ACCESS_COARSE_LOCATION,  // 128
    };

    private static String[] permissionsOf(int flags) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if ((flags & (1 << i)) != 0) list.add(PERMISSIONS[i]);
        }
        return list.toArray(new String[0]);
    }

    /** True when every permission of flags is granted. */
    public static boolean hasPermission(Context context, int flags) {
        for (String permission : permissionsOf(flags)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, int flags, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissionsOf(flags), requestCode);
    }
}
