package com.cydedex.ui.service.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydedex.support.util.Logger;

/**
 * Told when the phone's network changes or the app's remote network does. The main screen
 * registers it while open; the session job acts on it.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("NetworkChangeReceiver", String.valueOf(intent.getAction()));
    }
}
