package com.cydedex.api;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.Logger;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A camera's own API on its access point (Beam / Zink set-up), for the phone that joined that
 * access point: the Wi-Fi networks the camera sees, and the network it is to join. The camera's
 * address is the setting "key_ap_device_host" (GlobalPrefs). Replies are JSON with "result" as
 * the cloud's are; the listener gets them on the main thread.
 */
public class DeviceApi2 {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The networks the camera sees: "data" (names) and "is_sup_5g". */
    public static void getSsidList(HttpApi.HttpResultListener listener) {
        post("/wifi/ssid_list", "", listener);
    }

    /** The network the camera (and the count of cameras behind it) is to join; the reply tells "is_new". */
    public static void sendWifiConfig(String ssid, String pwd, int count, HttpApi.HttpResultListener listener) {
        try {
            post("/wifi/config", "ssid=" + URLEncoder.encode(ssid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
                    + "&count=" + count, listener);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(final String path, final String body, final HttpApi.HttpResultListener listener) {
        final String host = GlobalPrefs.getString("key_ap_device_host", "http://192.168.1.1");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                int result;
                try {
                    reply = new JSONObject(HttpApi.send(host + path, body));
                    result = reply.optInt("result", ResultCodes.NETWORK_ERROR);
                } catch (Exception e) {
                    Logger.warn("DeviceApi2", path + ": " + e);
                    result = ResultCodes.NETWORK_ERROR;
                }
                final int code = result;
                final JSONObject json = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onHttpResult(code, json);
                    }
                });
            }
        });
    }
}
