/*
 * Reads and writes typed values in the preference store named alarm_info through static wrappers.
 * Each call builds a new SharedPrefs on the application context, so callers need no setup and
 * share no instance.
 */
package com.cydedex.manager.prefs;

import com.cydedex.CydedexApp;
import com.cydedex.storage.prefs.SharedPrefs;

/**
 * The signed-in user's own settings and marks: alarm and message state, red dots, the cached
 * profile.
 */
public class AlarmInfoStore {

    /**
     * Public, so callers can reach the store for value types not wrapped here; it returns a new
     * wrapper on every call.
     */
    public static SharedPrefs getPrefs() {
        return new SharedPrefs(CydedexApp.getAppContext(), "alarm_info");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPrefs().putInt(key, value);
    }

    public static long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPrefs().putLong(key, value);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().putString(key, value);
    }
}
