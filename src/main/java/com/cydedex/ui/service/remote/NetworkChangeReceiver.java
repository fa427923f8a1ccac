package com.cydedex.ui.service.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydedex.manager.AlarmPushClient;
import com.cydedex.support.util.Logger;

/**
 * Told when the phone's network changes or the app's remote network does. The main screen
 * registers it while open: the alarm push link is made again over the network now in use.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("NetworkChangeReceiver", String.valueOf(intent.getAction()));
        AlarmPushClient.getInstance().connect(true, false, null);
    }
}
