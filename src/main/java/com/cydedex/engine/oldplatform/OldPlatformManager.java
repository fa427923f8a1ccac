package com.cydedex.engine.oldplatform;

import com.cydedex.core.cloud.CloudSession;
import com.cydedex.util.AppState;

/**
 * The session with the older iSmartAlarm cloud, which the hubs and ISA cameras belong to. It is
 * AppState's CloudSession once signed in.
 */
public class OldPlatformManager {

    public interface LoginCallback {
        void onResult(int resultCode);
    }

    /** The signed-in session, or null. */
    public static CloudSession getSession() {
        CloudSession session = AppState.currentConfig;
        return session != null && session.isLoggedIn() ? session : null;
    }

    /** Signs in to the older cloud with the app's account unless signed in already. */
    public static void ensureLogin(final LoginCallback callback) {
        if (getSession() != null) {
            callback.onResult(0);
            return;
        }
        if (AppState.currentConfig == null) {
            AppState.currentConfig = new CloudSession(null, AppState.getCurrentUser("OldPlatform").getTels(),
                    AppState.getCurrentUser("OldPlatform").getPassWord(),
                    AppState.getCurrentUser("OldPlatform").getCountryCode());
        }
        AppState.currentConfig.login(new com.cydedex.api.DeviceCallbacks.ResultListener() {
            @Override
            public void onResult(int result) {
                callback.onResult(result);
            }
        });
    }
}
