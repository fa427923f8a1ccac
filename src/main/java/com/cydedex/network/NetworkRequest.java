package com.cydedex.network;

import android.app.Activity;
import android.os.Handler;

/**
 * The CubeOne hub's settings read and set over the LAN. The hub is reached only on the phone's
 * Wi-Fi: with no hub link open, each request answers 7 ("not on the same Wi-Fi") to its handler.
 */
public class NetworkRequest {

    public void setSoundSetting(int what, Handler handler, Activity activity, int type, int value, String tag) {
        handler.sendEmptyMessage(7);
    }

    public void requestNeverShow(String tag, Handler handler, int what) {
        handler.sendEmptyMessage(7);
    }

    public void requestAlarmTime(String tag, Handler handler, int what) {
        handler.sendEmptyMessage(7);
    }

    public void requestSoundSetting(String tag, Handler handler, int what) {
        handler.sendEmptyMessage(7);
    }

    public void requestUdpStatus(int what, Handler handler, String address, Activity activity, String tag) {
        handler.sendEmptyMessage(7);
    }
}
