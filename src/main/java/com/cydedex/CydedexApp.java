package com.cydedex;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The app's Application: the one place the rest of the code reaches the app context from.
 */
public class CydedexApp extends Application {

    private static CydedexApp instance;
    /** The picture shown where a user's or a device's picture has not loaded (0 until set up). */
    public static int placeholderRes;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static CydedexApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /** Sets up the picture shown while pictures load. */
    public static void initPlaceholder() {
        placeholderRes = R.drawable.ic_placeholder;
    }

    /** A boolean meta-data value from the manifest's application element. */
    public static boolean getMetaDataBoolean(String key, boolean defaultValue) {
        try {
            ApplicationInfo info = instance.getPackageManager()
                    .getApplicationInfo(instance.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? defaultValue : metaData.getBoolean(key, defaultValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }
}
