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

    /** The first ms of the day. */
    public long getBeginMillis() {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** The last ms of the day. */
    public long getEndMillis() {
        Calendar next = (Calendar) calendar.clone();
        next.setTimeInMillis(getBeginMillis());
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - 1;
    }
}
