package com.cydedex.ui.service.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydedex.session.SessionMonitor;
import com.cydedex.support.util.Logger;

/**
 * Told when the phone's network changes or the app's link to the cloud does, on behalf of the
 * screen that registered it: the session is checked with the cloud again.
 */
public class RemoteConnectionReceiver extends BroadcastReceiver {

    private final Context owner;

    public RemoteConnectionReceiver(Context owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("RemoteConnectionReceiver", owner.getClass().getSimpleName() + ": " + intent.getAction());
        SessionMonitor.check();
    }
}
