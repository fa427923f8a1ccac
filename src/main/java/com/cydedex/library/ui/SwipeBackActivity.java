/*
 * Closes the screen on a rightward fling that starts near its left edge. Every touch passes
 * through dispatchTouchEvent, which, while swiping back is enabled, first feeds it to a gesture
 * detector built on first use.
 */
package com.cydedex.library.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A screen that closes when the user swipes right from its left edge, unless that is turned off.
 */
public abstract class SwipeBackActivity extends BaseActivity {

    private boolean swipeBackEnable = true;
    private GestureDetector detector;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeBackEnable) {
            if (detector == null) {
                detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent down, MotionEvent up, float vx, float vy) {
                        int width = getWindow().getDecorView().getWidth();
                        // Example: on a 1080-pixel-wide window, the fling must start left of x=108
                        // and travel more than 360 pixels right, moving faster sideways than up or
                        // down.
                        if (down != null && down.getX() < width / 10f
                                && up.getX() - down.getX() > width / 3f && vx > Math.abs(vy)) {
                            onBackPressed();
                            return true;
                        }
                        return false;
                    }
                });
            }
            detector.onTouchEvent(ev);
        }
        // The detector only watches: the event still reaches the views whatever it decides.
        return super.dispatchTouchEvent(ev);
    }
}
