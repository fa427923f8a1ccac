package com.cydedex.ipu.util;

import android.content.Context;

/**
 * Flags about the user's hubs kept on the phone, such as whether an update tip is still due.
 */
public class PrefUtil {

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences("ipu_prefs", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
