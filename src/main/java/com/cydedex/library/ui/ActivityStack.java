package com.cydedex.library.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are open, oldest first, so the app can find the top one or close them all.
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();
    private static boolean mainCreated;

    public static synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The login screens start the app anew: the main screen is no longer open. */
    public static void onAppStart() {
        mainCreated = false;
    }

    public static void onMainCreate() {
        mainCreated = true;
    }

    /** Closes every open activity and sends the task to the home screen. */
    public static void exitApp(Context context) {
        List<Activity> open;
        synchronized (ActivityStack.class) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            activity.finish();
        }
        mainCreated = false;
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }
}
