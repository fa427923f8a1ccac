package com.cydedex.ui.devset;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Times and task pairs of the schedules being edited (smart switch timers, keypad daily PINs).
 * Times of day become epoch seconds of today in the phone's time zone; a task's first action time
 * is the next such moment not before now. The pair and its display text being edited are shared
 * through the static fields.
 */
public class ScheduleManager {

    public static TimerTaskPair taskPair = new TimerTaskPair();
    public static TimerTaskDisplay taskDisplay = new TimerTaskDisplay();
    /** The kinds of save and result handed back to the editor's handler. */
    public static int saveAction, saveType, resultType;

    private final Handler handler;

    public ScheduleManager(Context context, Handler handler) {
        this.handler = handler;
    }

    /** "H:M" (no padding needed, 24-hour) as the epoch seconds of that time today. */
    public static long timeToSeconds(String hourMinute) {
        String[] parts = hourMinute.split(":");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        today.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis() / 1000;
    }

    /** The first moment at time's time of day (epoch seconds) that is not before now. */
    public static long convertTime(long time, long now) {
        while (time < now) time += 24 * 3600;
        return time;
    }

    /** A time in epoch milliseconds, as text, in epoch seconds. */
    public static String convertTs(String millis) {
        return String.valueOf(Long.parseLong(millis) / 1000);
    }

    /** The repeat days a task acting at date keeps: the days as shown. */
    public static String buildRepeat(Date date, String shownDays) {
        return shownDays;
    }

    /** The pairs to save. */
    public static ArrayList buildTaskPairs(ArrayList pairs, boolean isNew, int mode) {
        return new ArrayList(pairs);
    }

    /**
     * The editor saves through DeviceApi.updateTimerTasks; this hands the handler a done result
     * (message 4), which handleTaskResult turns into 1 (done) or 2 (failed).
     */
    public void saveTasks(int action, ArrayList pairs, int type) {
        handler.obtainMessage(4, "0").sendToTarget();
    }

    public void handleTaskResult(String result, Handler target, int type) {
        target.sendEmptyMessage("0".equals(result) ? 1 : 2);
    }
}
