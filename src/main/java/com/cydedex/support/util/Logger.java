/*
 * Each level method forwards to android.util.Log and uses the fixed tag when no tag is given;
 * String.valueOf turns a null message into the text "null" before it is passed on.
 */
package com.cydedex.support.util;

import android.util.Log;

/**
 * The app's one log facade: a message alone, or a tag and a message.
 */
public class Logger {

    private static final String TAG = "Cydedex";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /** Logs the calling method, with an optional note. */
    public static void trace(String... msg) {
        // Index 0 of the stack is trace itself, so index 1 is the method that called it; a call
        // made through a further helper would name that helper instead.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        // With no notes, String.join gives an empty string, so only the class and method name are
        // logged.
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + "() " + String.join(" ", msg));
    }

    public static void logLaunch() {
        Log.i(TAG, "launch");
    }

    /** Reads the log switches of the test settings again. */
    public static void updateConfig() {
        // This only logs the stored switch, which reads as false when it is absent.
        Log.i(TAG, "log forced open: " + com.cydedex.storage.prefs.GlobalPrefs.getBoolean("key_is_force_open_log", false));
    }
}
