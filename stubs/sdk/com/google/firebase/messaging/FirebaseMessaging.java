package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydedex.CydedexApp;
import com.google.android.gms.tasks.Task;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's client (FCM's servers cannot be reached here): the install's
 * registration token is made once, at random, as FCM issues one, and kept; topics a token was
 * subscribed to are dropped on request.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return CydedexApp.getAppContext().getSharedPreferences("fcm_stand_in", Context.MODE_PRIVATE);
    }

    /** The install's registration token. */
    public Task<String> getToken() {
        String token = store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store().edit().putString("token", token).apply();
        }
        return Task.forResult(token);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        store().edit().remove("topic:" + topic).apply();
        return Task.forResult(null);
    }
}
