/*
 * Schedules repeating or one-shot ticks on the main looper, keeping one pending Runnable per
 * listener, so starting a listener again replaces its schedule and stop cancels it.
 */
package com.cydedex.support.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Ticks listeners on the main thread: each tick hands over how many ticks have passed, until the
 * listener is stopped.
 */
public class CountdownTimer {

    public interface TimerListener {
        void onTimer(int count);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * removeCallbacks needs the exact Runnable that was posted; isRunning reads the keys.
     */
    private final Map<TimerListener, Runnable> running = new HashMap<>();

    /** Ticks every intervalMillis, the first tick one interval from now. */
    public void start(TimerListener listener, long intervalMillis) {
        start(listener, intervalMillis, intervalMillis);
    }

    public void start(final TimerListener listener, long delayMillis, final long periodMillis) {
        stop(listener);
        Runnable tick = new Runnable() {
            private int count;

            @Override
            public void run() {
                // Reposting before the callback lets onTimer stop its own listener, since stop
                // removes the reposted tick; with delay 500 and period 1000, ticks come at 500 and
                // 1500 with counts 1 and 2.
                handler.postDelayed(this, periodMillis);
                listener.onTimer(++count);
            }
        };
        running.put(listener, tick);
        handler.postDelayed(tick, delayMillis);
    }

    public boolean isRunning(TimerListener listener) {
        return running.containsKey(listener);
    }

    public void stop(TimerListener listener) {
        Runnable tick = running.remove(listener);
        if (tick != null) handler.removeCallbacks(tick);
    }

    public void stop() {
        for (Runnable tick : running.values()) handler.removeCallbacks(tick);
        running.clear();
    }

    /** Ticks once, delayMillis from now. */
    public void startOnce(final TimerListener listener, long delayMillis) {
        stop(listener);
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                // Removing first makes isRunning false inside onTimer, and a restart from there is
                // not undone.
                running.remove(listener);
                listener.onTimer(1);
            }
        };
        running.put(listener, tick);
        handler.postDelayed(tick, delayMillis);
    }
}
