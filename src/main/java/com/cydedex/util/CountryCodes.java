package com.cydedex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Times as the settings screens show them, in the phone's time zone.
 */
public class CountryCodes {

    /** A time of day of epoch milliseconds, 12-hour with its marker: "07:05 PM". */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("hh:mm a").format(new Date(millis));
    }

    /** Epoch milliseconds (as text) as "yyyy-MM-dd HH:mm:ss". */
    public static String formatDateTime(String millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(millis)));
    }

    /** Now, in epoch seconds. */
    public static long currentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** The current hub's time zone, which its times are told in once its record is read. */
    public static java.util.TimeZone hubTimeZone = java.util.TimeZone.getDefault();

    /** Takes the current hub's time zone (its record was just read). */
    public static void update(String tag) {
        String zone = AppState.getCurrentIpu(tag).getTimezone();
        if (zone != null && !zone.isEmpty()) hubTimeZone = java.util.TimeZone.getTimeZone(zone);
    }

    /**
     * True when the phone is on a network, so the hub's cloud can be asked; otherwise the waiting
     * dialog closes, a toast says so, and false.
     */
    public static boolean isReady(com.cydedex.isa.view.LoadingDialog dialog) {
        android.content.Context context = com.cydedex.CydedexApp.getAppContext();
        android.net.NetworkInfo network = ((android.net.ConnectivityManager) context
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) return true;
        dialog.dismiss();
        AppState.showToast(context, context.getString(com.cydedex.R.string.networkerror));
        return false;
    }

    /** 1 when version a is older than b, 0 when the same, -1 when newer (dotted numbers). */
    public static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return p < q ? 1 : -1;
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The country code the user picked for the hub, "" until one is picked. */
    public static String selectedCode = "";

    /** The name of the Wi-Fi network the phone is on, without quotes ("" when none). */
    public static String getCurrentWifiSsid(android.content.Context context) {
        android.net.wifi.WifiInfo info = com.cydedex.support.util.CommonUtils.getWifiInfo(context);
        String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** True when ssid names no Wi-Fi network (empty, or the system's unknown name). */
    public static boolean isNotWifiNetwork(String ssid, android.content.Context context) {
        return ssid == null || ssid.isEmpty() || android.net.wifi.WifiManager.UNKNOWN_SSID.equals(ssid);
    }

    /** The key management of the saved network ssid ("1" WPA-PSK, "0" none), "" when not saved. */
    public static String getWifiKeyMgmt(String ssid, android.content.Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(android.content.Context.WIFI_SERVICE);
        java.util.List<android.net.wifi.WifiConfiguration> saved = wifi.getConfiguredNetworks();
        if (saved == null) return "";
        for (android.net.wifi.WifiConfiguration config : saved) {
            if (("\"" + ssid + "\"").equals(config.SSID) || ssid.equals(config.SSID)) {
                return String.valueOf(Math.max(0, config.allowedKeyManagement.nextSetBit(0)));
            }
        }
        return "";
    }
}
