/*
 * Maps time to horizontal position at one minute per pixel around the view's middle, which marks
 * currTime. Dragging shifts currTime within the range from setTimeRange, redraws, and reports each
 * step to the change listener; the drag listener hears where a drag starts and ends, and the zoom
 * listener hears a second finger go down and up. Recorded slices are drawn as green bands and the
 * middle as a red line.
 */
package com.cydedex.support.widget.timeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydedex.common.DateData;

import java.util.ArrayList;
import java.util.List;

/**
 * A day's time axis (ms since 1970) that the finger drags; the middle of the view is the current
 * time. Recorded stretches are drawn on it. A drag reports its start, each move and the time where
 * it ended.
 */
public class TimeAxisView extends View {

    public interface OnTimeChangeListener {
        void onScroll(long time, int distance);
    }

    public interface OnTimeDragListener {
        void onTouchStart(long startTime);

        void onDragFinish(long selectedTime);
    }

    public interface OnTimeZoomListener {
        void onZoomStart();

        void onZoomFinish();
    }

    /** How many ms one pixel stands for. */
    private static final long MILLIS_PER_PIXEL = 60 * 1000;

    private long beginTime, endTime, currTime;
    private boolean dragEnabled = true;
    private boolean indicatorVisible = true;
    private float lastX;
    private final List<TimeSliceItem> sections = new ArrayList<>();
    private OnTimeChangeListener changeListener;
    private OnTimeDragListener dragListener;
    private OnTimeZoomListener zoomListener;
    private final Paint paint = new Paint();

    public TimeAxisView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        changeListener = listener;
    }

    public void setOnTimeDragListener(OnTimeDragListener listener) {
        dragListener = listener;
    }

    public void setOnTouchZoomListener(OnTimeZoomListener listener) {
        zoomListener = listener;
    }

    public void setTimeRange(DateData day, long end) {
        beginTime = day.getBeginMillis();
        endTime = end;
        // Clamps the current time into the new range; if end is before begin, it lands on begin.
        currTime = Math.max(beginTime, Math.min(endTime, currTime));
        invalidate();
    }

    public void scrollToTime(long time) {
        // Clamp example: with a range of 0 to 86,400,000, a time of 90,000,000 becomes 86,400,000.
        currTime = Math.max(beginTime, Math.min(endTime, time));
        invalidate();
    }

    public long getCurrTime() {
        return currTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void showTimeIndicator(boolean visible) {
        indicatorVisible = visible;
        invalidate();
    }

    /** Each inner list is one kind of recording; null clears them. */
    public void setSectionByOfftime(List<List<TimeSliceItem>> slices) {
        sections.clear();
        // All kinds are merged into one list and drawn in one colour.
        if (slices != null) for (List<TimeSliceItem> list : slices) sections.addAll(list);
        invalidate();
    }

    public void removeClipTimeRegion() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the parent take the touch.
        if (!dragEnabled) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (dragListener != null) dragListener.onTouchStart(currTime);
                // Claiming the down event is what brings the following moves and the up.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (zoomListener != null) zoomListener.onZoomStart();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (zoomListener != null) zoomListener.onZoomFinish();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive distance, so time moves forward: 10 px
                // left adds 600,000 ms (ten minutes). getX reads the first pointer, also while two
                // fingers are down.
                int distance = (int) (lastX - event.getX());
                lastX = event.getX();
                scrollToTime(currTime + distance * MILLIS_PER_PIXEL);
                // Reports the clamped time but the unclamped pixel distance.
                if (changeListener != null) changeListener.onScroll(currTime, distance);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also counts as the end of a drag.
                if (dragListener != null) dragListener.onDragFinish(currTime);
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getWidth() / 2f;
        paint.setColor(0xFF4CAF50);
        for (TimeSliceItem item : sections) {
            // A slice starting 30 minutes before currTime begins 30 px left of the middle; bands
            // beyond the edges are clipped by the canvas.
            float left = middle + (item.startTime - currTime) / (float) MILLIS_PER_PIXEL;
            float right = middle + (item.endTime - currTime) / (float) MILLIS_PER_PIXEL;
            canvas.drawRect(left, 0, right, getHeight(), paint);
        }
        if (indicatorVisible) {
            paint.setColor(0xFFE53935);
            // Drawn after the slices so it stays on top, 2 px wide.
            canvas.drawRect(middle - 1, 0, middle + 1, getHeight(), paint);
        }
    }
}
