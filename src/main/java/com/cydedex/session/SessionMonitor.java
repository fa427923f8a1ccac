package com.cydedex.session;

import android.content.Context;

/**
 * Watches the signed-in user's session while the main screen is open: started with the user's
 * id, stopped when the main screen goes.
 */
public class SessionMonitor {

    private static String userId;

    public static synchronized void start(Context context, String id) {
        userId = id;
    }

    public static synchronized void stop() {
        userId = null;
    }
}
