package com.cydedex.support.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as text, in the phone's time zone.
 */
public class DateUtils {

    /** seconds (since 1970) by pattern, e.g. "hh:mm:ss a". */
    public static String format(String pattern, long seconds) {
        return formatTime(pattern, seconds * 1000L);
    }

    /** millis (since 1970) by pattern, e.g. "MM/dd/yyyy". */
    public static String formatTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
