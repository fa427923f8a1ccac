package com.cydedex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cydedex.ui.devset.ScheduleTask;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: the one place the rest of the code reaches the app context from.
 */
public class CydedexApp extends Application {

    private static CydedexApp instance;
    /** The picture shown where a user's or a device's picture has not loaded (0 until set up). */
    public static int placeholderRes;
    private static int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ForegroundCounter());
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

    /** True while one of the app's activities is on screen. */
    public static boolean isAppForeground() {
        return startedActivities > 0;
    }

    /** True when Firebase, and so FCM pushes, was set up for this install. */
    public boolean isFcmSupported() {
        return !FirebaseApp.getApps(this).isEmpty();
    }

    /** Counts the activities between their start and stop. */
    private static class ForegroundCounter implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** The smart switch tasks handed to the schedule editor. */
    private static List<ScheduleTask> devices = new ArrayList<>();

    public static List<ScheduleTask> getDevices() {
        return devices;
    }

    public static void setDevices(List<ScheduleTask> tasks) {
        devices = tasks;
    }

    /** The app's version name, as the manifest gives it ("" when it gives none). */
    public static String getVersionName() {
        try {
            String name = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when Google Play services, which the map needs, is installed on the phone. */
    public boolean isGooglePlayAvailable() {
        try {
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The phone's language, as a two-letter code ("en", "zh"...). */
    public static String getLanguageCode() {
        return java.util.Locale.getDefault().getLanguage();
    }
}
