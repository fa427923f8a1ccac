package com.cydedex.support.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydedex.CydedexApp;

/**
 * Short messages to the user, and the app's own resources read without a context at hand.
 */
public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(CydedexApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static String getString(int resId) {
        return CydedexApp.getAppContext().getString(resId);
    }

    public static boolean getBoolean(int resId) {
        return CydedexApp.getAppContext().getResources().getBoolean(resId);
    }

    public static String getAppPackageName() {
        return CydedexApp.getAppContext().getPackageName();
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    /** The app has no lock on the player's controls: they always answer. */
    public static boolean isControlLocked() {
        return false;
    }
}
