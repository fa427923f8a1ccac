package com.cydedex.support.widget.timeview;

/**
 * A stretch of recorded video on the time axis, in ms since 1970.
 */
public class TimeSliceItem {

    public long startTime;
    public long endTime;

    public TimeSliceItem(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
