/*
 * Answers whether a service class is running by scanning the system's running-service list for an
 * entry whose component class name equals the class's full name.
 */
package com.cydedex.ui.devadd.bluetooth;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Whether one of the app's services is running.
 */
class ServiceUtils {

    @SuppressWarnings("deprecation")
    static boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The comparison uses full names, so the package must match too.
            if (service.getName().equals(info.service.getClassName())) return true;
        }
        return false;
    }
}
