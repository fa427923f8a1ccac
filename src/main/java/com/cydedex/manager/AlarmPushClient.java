package com.cydedex.manager;

import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

/**
 * The phone's link to the cloud's alarm pushes: connecting tells the cloud this phone, signed in
 * with the session token, wants the user's alarms.
 */
public class AlarmPushClient {

    private static AlarmPushClient instance;

    public static synchronized AlarmPushClient getInstance() {
        if (instance == null) instance = new AlarmPushClient();
        return instance;
    }

    /**
     * force: connect again even when connected; background: the app is not in front. listener
     * may be null.
     */
    public void connect(boolean force, boolean background, HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/push/connect");
        params.put("token", AccountApi.getToken()).put("force", force ? 1 : 0).put("background", background ? 1 : 0);
        if (!HttpApi.post(params, listener) && listener != null) {
            listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
        }
    }
}
