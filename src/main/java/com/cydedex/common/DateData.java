package com.cydedex.common;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A calendar day: year, month (1 to 12) and day of month, in a time zone.
 */
public class DateData {

    private final Calendar calendar;

    /** Today, in the device's time zone. */
    public DateData() {
        this(System.currentTimeMillis(), TimeZone.getDefault());
    }

    public DateData(long timeMillis, TimeZone zone) {
        calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(timeMillis);
    }

    public int year() {
        return calendar.get(Calendar.YEAR);
    }

    public int month() {
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int day() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
