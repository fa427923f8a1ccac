package com.cydedex.data;

import java.io.Serializable;

/**
 * A time zone the cloud offers for a device: its id (such as "Europe/Paris") and its UTC offset as
 * shown ("GMT+01:00").
 */
public class TimeZoneItem implements Serializable {

    private final String timezone;
    private final String offset;

    public TimeZoneItem(String timezone, String offset) {
        this.timezone = timezone;
        this.offset = offset;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }
}
