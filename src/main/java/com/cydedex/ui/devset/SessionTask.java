package com.cydedex.ui.devset;

import android.app.Activity;
import android.os.Handler;

import com.cydedex.network.CubeNetwork;
import com.cydedex.util.AppState;

/**
 * The hub's online repair: opens the cloud session again and reads the hub's record; the handler
 * gets the reply as CubeNetwork gives it (message 5130).
 */
public class SessionTask {

    private final Activity activity;
    private final Handler handler;
    private final String ipuId;

    public SessionTask(Activity activity, Handler handler, String ipuId) {
        this.activity = activity;
        this.handler = handler;
        this.ipuId = ipuId;
    }

    public void start() {
        new CubeNetwork().requestIpuInfo(5130, handler,
                AppState.currentConfig.buildIpuParams(activity, "SessionTask", ipuId), "SessionTask");
    }
}
