/*
 * Draws a vertical picker of up to five rows from a WheelAdapter and turns it by vertical drags.
 * The index lives in currentItem, and every change goes through setCurrentItem, so wrapping or
 * clamping and the listener calls happen in one place; onDraw reads the index and the adapter on
 * each invalidate. With no adapter, or one with no items, setCurrentItem does nothing and nothing
 * is drawn.
 */
package com.cydedex.isa.view.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows its current item between its neighbours, and a vertical drag turns it one
 * item per item height. A cyclic wheel wraps around at both ends, else it stops there.
 */
public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 5;

    private final List<OnWheelChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Row height in pixels: 36 density-independent pixels, so 108 on a screen of density 3.
     */
    private final int itemHeight;
    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    /**
     * The finger's y at the last whole-row step, so a leftover drag shorter than one row carries
     * into the next move.
     */
    private float dragY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (36 * density);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Keeps currentItem inside a shorter adapter; this goes through setCurrentItem, so
        // listeners hear it, and with an empty adapter the index is left as it is.
        if (adapter != null && currentItem >= adapter.getItemsCount()) {
            setCurrentItem(adapter.getItemsCount() - 1);
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /** Moves to index (wrapped on a cyclic wheel, else kept in range) and tells the listeners. */
    public void setCurrentItem(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) return;
        int count = adapter.getItemsCount();
        if (cyclic) {
            // The double modulo wraps negatives too: with 12 items, -1 gives 11 and 12 gives 0.
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        // Same item: no redraw and no listener call.
        if (index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        invalidate();
        // Iterates a copy so a listener can add listeners while it is being told.
        for (OnWheelChangedListener listener : new ArrayList<>(listeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is five rows unless the parent's spec limits it.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) return;
        int count = adapter.getItemsCount();
        float middle = getHeight() / 2f;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int index = currentItem + offset;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            // Subtracting half of ascent plus descent (ascent is negative) puts the middle of the
            // text on the middle of the row.
            float y = middle + offset * itemHeight - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragY = event.getY();
                // Claiming the down event is what makes the move events arrive.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, so only whole rows count; a finger moving up
                // gives positive steps and a later item. With 72-pixel rows, a 150-pixel upward
                // drag gives 2 steps and keeps 6 pixels in dragY.
                int steps = (int) ((dragY - event.getY()) / itemHeight);
                if (steps != 0) {
                    dragY -= steps * itemHeight;
                    setCurrentItem(currentItem + steps);
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
