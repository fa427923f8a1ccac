package com.cydedex.ui.service.meshareservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydedex.support.util.Logger;

/**
 * Told of the app's own service events and of taps on its notifications. The main screen and
 * the Me page register it while open; the push job acts on it.
 */
public class CydedexServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("CydedexServiceReceiver", String.valueOf(intent.getAction()));
    }
}
