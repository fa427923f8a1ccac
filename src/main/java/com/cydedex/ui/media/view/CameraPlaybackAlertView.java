/*
 * Holds the device, a type filter and the loaded day. loadAlerts asks AlarmManager for that day,
 * and show rebuilds the strip from the returned list. A tap passes the alarm's time in
 * milliseconds to listener. The first entry that passes the filter also passes it to
 * newestListener. release drops both listeners and all entries.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.data.AlarmItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.AlarmManager;
import com.cydedex.support.util.DateUtils;

import java.util.List;

/**
 * The strip of a day's alarms under the playback time axis: one entry per alarm, and a tap plays
 * from the alarm's time.
 */
public class CameraPlaybackAlertView extends LinearLayout {

    public interface OnTimeSelectListener {
        void onTimeSelect(long time);
    }

    private DeviceItem deviceItem;
    private OnTimeSelectListener listener;
    private OnTimeSelectListener newestListener;
    private String alertType = "";
    /**
     * A value of 0 means no day has been loaded yet, and showAlertType does not load in that case.
     */
    private long dayBegin;

    public CameraPlaybackAlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Only item is used; alertMode, channel and the last argument are ignored. The strip stays
     * empty until loadAlerts runs.
     */
    public void init(DeviceItem item, boolean alertMode, int channel, Object unused) {
        deviceItem = item;
        reset();
    }

    /**
     * Only swaps the device; the shown entries are not reloaded.
     */
    public void setUpdateDeviceItem(DeviceItem item) {
        deviceItem = item;
    }

    public void setOnItemClickListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /** Told when the newest alarm of the strip is tapped. */
    public void setNewOnItemClickListener(OnTimeSelectListener listener) {
        this.newestListener = listener;
    }

    /** Shows only alarms of type alertType ("" all), loading the day again. */
    public void showAlertType(boolean show, String alertType) {
        this.alertType = alertType;
        // With show false, the new filter is only stored and takes effect at the next load.
        if (show && dayBegin != 0) loadAlerts(dayBegin);
    }

    /** Loads the alarms of the day that begins at dayBeginMillis. */
    public void loadAlerts(long dayBeginMillis) {
        // The day is kept even when no device is set, so a later showAlertType can still load it.
        dayBegin = dayBeginMillis;
        if (deviceItem == null) return;
        // The query window is in seconds and covers one day: 86400000 ms gives 86400 to 172800.
        AlarmManager.getInstance().queryAlarmList(deviceItem.physical_id, dayBeginMillis / 1000,
                dayBeginMillis / 1000 + 24 * 3600, new AlarmManager.AlarmQueryListener() {
                    @Override
                    public void onResult(int res, List<AlarmItem> alarmList, int countNotRead) {
                        // res and countNotRead are ignored and the list is shown as it was
                        // returned.
                        show(alarmList);
                    }
                });
    }

    private void show(List<AlarmItem> alarms) {
        removeAllViews();
        for (int i = 0; i < alarms.size(); i++) {
            final AlarmItem alarm = alarms.get(i);
            // A non-empty alertType keeps only alarms whose moving_object equals it exactly.
            if (!alertType.isEmpty() && !alertType.equals(alarm.moving_object)) continue;
            // Because the views were all removed above, only the first entry that passes the
            // filter sees a child count of 0.
            final boolean newest = getChildCount() == 0;
            TextView entry = new TextView(getContext());
            entry.setPadding(16, 12, 16, 12);
            entry.setText(DateUtils.format("HH:mm:ss", alarm.create_time) + "  " + alarm.getDescribe(deviceItem));
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // create_time is in seconds, so 90 becomes 90000 ms.
                    if (listener != null) listener.onTimeSelect(alarm.create_time * 1000L);
                    if (newest && newestListener != null) newestListener.onTimeSelect(alarm.create_time * 1000L);
                }
            });
            addView(entry);
        }
    }

    public void reset() {
        removeAllViews();
    }

    public void release() {
        listener = null;
        newestListener = null;
        removeAllViews();
    }
}
