package com.cydedex.manager;

import com.cydedex.data.TimeZoneItem;
import com.cydedex.net.ResultCodes;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The time zones a device can be set to: the phone's zone database, each with its UTC offset.
 */
public class TimeZoneApi {

    public interface TimeZoneCallback {
        void onResult(int code, List<TimeZoneItem> data);
    }

    public static void requestTimeZones(TimeZoneCallback callback) {
        List<TimeZoneItem> list = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            if (!id.contains("/") || id.startsWith("Etc/") || id.startsWith("SystemV/")) continue;
            int minutes = TimeZone.getTimeZone(id).getRawOffset() / 60000;
            list.add(new TimeZoneItem(id, String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+",
                    Math.abs(minutes) / 60, Math.abs(minutes) % 60)));
        }
        callback.onResult(ResultCodes.SUCCESS, list);
    }

    /** The item of zone in list (by its id, else the first with its offset); null when none. */
    public static TimeZoneItem findTimeZone(List<TimeZoneItem> list, TimeZone zone) {
        TimeZoneItem sameOffset = null;
        for (TimeZoneItem item : list) {
            if (item.getTimezone().equals(zone.getID())) return item;
            if (sameOffset == null && TimeZone.getTimeZone(item.getTimezone()).getRawOffset() == zone.getRawOffset()) {
                sameOffset = item;
            }
        }
        return sameOffset;
    }
}
