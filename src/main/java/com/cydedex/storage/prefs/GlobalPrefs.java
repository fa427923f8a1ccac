package com.cydedex.storage.prefs;

import com.cydedex.CydedexApp;

/**
 * Settings of the app that outlive an account: they stay when the user logs out.
 */
public class GlobalPrefs {

    public static SharedPrefs getPrefs() {
        return new SharedPrefs(CydedexApp.getAppContext(), "global_prefs");
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().putBoolean(key, value);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        getPrefs().putString(key, value);
    }

    /**
     * The address LAN searches are sent to: the broadcast address, unless a run or a test points
     * it elsewhere (127.0.0.1, where the device stand-in answers) under "key_broadcast_address".
     */
    public static String getBroadcastAddress() {
        return getString("key_broadcast_address", "255.255.255.255");
    }
}
