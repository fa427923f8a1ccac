package com.cydedex.support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

/**
 * Checks the app makes everywhere: empty values, valid input, the network, the user's region.
 */
public class CommonUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** 6 to 20 characters, none of them white space. */
    public static boolean isValidPassword(String password) {
        return password != null && password.matches("\\S{6,20}");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The region of the SIM's network, else of the device's locale, as an upper-case code. */
    public static String getCountryRegion(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String region = telephony == null ? null : telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(region)) region = Locale.getDefault().getCountry();
        return region == null ? "" : region.toUpperCase(Locale.US);
    }

    public static boolean isChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** The model of the device the open screen is about, "" when none. */
    public static String deviceModel = "";

    public static void setDeviceModel(String model) {
        deviceModel = model == null ? "" : model;
    }

    /** True when text is one or more of the digits 0 to 9. */
    public static boolean isDigits(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** The Wi-Fi connection's details, or null without Wi-Fi. */
    public static android.net.wifi.WifiInfo getWifiInfo(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }

    public static boolean isWifiEnabled(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi != null && wifi.isWifiEnabled();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** After a device's access point: asks the phone's Wi-Fi to go back to its saved network. */
    public static void restoreWifi(Context context) {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) wifi.reconnect();
    }

    /** The picture in the file at path; null when it is none. */
    public static android.graphics.Bitmap decodeBitmap(String path) {
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            return android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    public static android.graphics.Bitmap scaleBitmap(android.graphics.Bitmap bitmap, int width, int height) {
        return android.graphics.Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Writes bitmap to file in format; false when it could not. */
    public static boolean saveBitmap(java.io.File file, android.graphics.Bitmap bitmap,
                                     android.graphics.Bitmap.CompressFormat format, int quality) {
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (java.io.IOException e) {
            return false;
        }
    }
}
