package com.cydedex.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Downloads a new version of the app ("is_force_upgrade_app" when the user must upgrade) and
 * reports to MainActivity.upgradeHandler. The upgrade job does the download here.
 */
public class UpgradeService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
