package com.cydedex;

import com.cydedex.storage.prefs.GlobalPrefs;

/**
 * The app's broadcast actions, and what happens when the user comes into the app.
 */
public class AppActions {

    public static final String ACTION_STOP_PLAYER = "com.cydedex.action.STOP_PLAYER";
    public static final String ACTION_PLAYER_EVENT = "com.cydedex.action.PLAYER_EVENT";
    public static final String ACTION_PLAYER_STATE = "com.cydedex.action.PLAYER_STATE";
    public static final String ACTION_REMOTE_NETWORK = "com.cydedex.action.REMOTE_NETWORK";
    public static final String ACTION_REMOTE_CONNECTION = "com.cydedex.action.REMOTE_CONNECTION";
    public static final String ACTION_SERVICE_EVENT = "com.cydedex.action.SERVICE_EVENT";
    public static final String ACTION_SERVICE_STATE = "com.cydedex.action.SERVICE_STATE";
    public static final String ACTION_CLOSE_NOTIFICATION = "com.cydedex.action.CLOSE_NOTIFICATION";
    public static final String notificationAction = "com.cydedex.action.NOTIFICATION";

    /** The saved session opens the main screen: the user is no longer logged out. */
    public static void onEnterHome() {
        GlobalPrefs.putBoolean("key_is_log_out", false);
    }

    public static void onLoginSuccess() {
        onEnterHome();
    }
}
