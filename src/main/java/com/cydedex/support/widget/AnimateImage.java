/*
 * A runnable that reposts itself steps through the frame resource ids on the view's message queue;
 * startAnimation shows a frame at once and then one every interval, and stopAnimation removes the
 * pending post.
 */
package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A picture that shows its frames one after another, looping, until stopped.
 */
public class AnimateImage extends AppCompatImageView {

    private int[] frames = new int[0];
    private int index;
    private long interval;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (frames.length == 0) return;
            // index keeps growing and the modulo wraps it; with three frames, index 4 shows
            // frames[1].
            setImageResource(frames[index++ % frames.length]);
            postDelayed(this, interval);
        }
    };

    public AnimateImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageResources(int[] frames) {
        this.frames = frames;
        index = 0;
    }

    /** Shows the next frame every intervalMillis. */
    public void startAnimation(long intervalMillis) {
        // Removing any pending post first keeps a second start from running two loops at once.
        stopAnimation();
        interval = intervalMillis;
        next.run();
    }

    public void stopAnimation() {
        removeCallbacks(next);
    }
}
