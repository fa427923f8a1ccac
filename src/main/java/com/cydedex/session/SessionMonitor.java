package com.cydedex.session;

import android.content.Context;
import android.content.Intent;

import com.cydedex.api.AccountApi;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.ui.login.StartActivity;

import org.json.JSONObject;

/**
 * Watches the signed-in user's session while the main screen is open: started with the user's
 * id, stopped when the main screen goes. A check asks the cloud for the profile; when the cloud
 * says the session ended (signed in elsewhere, or the token no longer stands), the user is signed
 * out here and the start screen opens.
 */
public class SessionMonitor {

    private static String userId;
    private static Context appContext;

    public static synchronized void start(Context context, String id) {
        userId = id;
        appContext = context.getApplicationContext();
    }

    public static synchronized void stop() {
        userId = null;
    }

    /** Checks the session with the cloud; does nothing while not started. */
    public static synchronized void check() {
        if (userId == null) return;
        final String checked = userId;
        AccountApi.syncAfterLogin(new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (!checked.equals(userId)) return;
                if (ResultCodes.isForceOffline(result) || result == ResultCodes.TOKEN_INVALID) {
                    stop();
                    AccountApi.handleForceOffline(appContext);
                    appContext.startActivity(new Intent(appContext, StartActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
    }
}
