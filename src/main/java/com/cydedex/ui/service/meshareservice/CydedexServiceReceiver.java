package com.cydedex.ui.service.meshareservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydedex.AppActions;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.Logger;

/**
 * Told of the app's own service events and of its notices. The main screen and the Me page
 * register it while open: a notice ({@link AppActions#notificationAction}) counts one more unread
 * message, which their red dots show.
 */
public class CydedexServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.info("CydedexServiceReceiver", String.valueOf(intent.getAction()));
        if (AppActions.notificationAction.equals(intent.getAction())) {
            AlarmInfoStore.putInt("key_unread_msg_number", AlarmInfoStore.getInt("key_unread_msg_number", 0) + 1);
        }
    }
}
