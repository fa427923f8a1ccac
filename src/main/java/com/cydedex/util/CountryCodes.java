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

    /** The country code the user picked for the hub, "" until one is picked. */
    public static String selectedCode = "";
}
