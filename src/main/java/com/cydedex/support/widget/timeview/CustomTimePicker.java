/*
 * Fixes the picker in 24-hour mode and wraps the platform time callback so listeners receive this
 * class instead of a plain TimePicker.
 */
package com.cydedex.support.widget.timeview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * A 24-hour time picker that tells its listener of each hour and minute the user picks.
 */
public class CustomTimePicker extends TimePicker {

    public interface OnTimePickerChangedListener {
        void onTimeChanged(CustomTimePicker view, int hour, int minute);
    }

    public CustomTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }

    public void setOnTimePickerChangedListener(final OnTimePickerChangedListener listener) {
        // A null listener removes the wrapper, so nothing is called.
        setOnTimeChangedListener(listener == null ? null : new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                listener.onTimeChanged(CustomTimePicker.this, hour, minute);
            }
        });
    }

    public void setCurrentTime(int hour, int minute) {
        // In 24-hour mode the hour runs from 0 to 23.
        setHour(hour);
        setMinute(minute);
    }
}
