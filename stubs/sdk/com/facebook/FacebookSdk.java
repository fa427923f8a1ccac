package com.facebook;

import android.content.Context;

import com.cydedex.CydedexApp;

/**
 * Stand-in for the Facebook SDK's entry point (the sign-in SDK is not rebuilt): only the
 * application context it holds, which is the app's.
 */
public class FacebookSdk {

    public static Context getApplicationContext() {
        return CydedexApp.getAppContext();
    }
}
