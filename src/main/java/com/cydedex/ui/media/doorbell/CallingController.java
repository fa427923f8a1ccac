package com.cydedex.ui.media.doorbell;

/**
 * The state of the doorbell call the app is in: 0 none, 1 ringing, 2 talking. While a call is
 * ringing or being answered, other alarms are not notified.
 */
public class CallingController {

    /** Wait none, then vibrate a second, pause a second, and again. */
    public static final long[] VIBRATE_PATTERN = {0, 1000, 1000, 1000};

    private static CallingController instance;

    private int callState;

    public static synchronized CallingController getInstance() {
        if (instance == null) instance = new CallingController();
        return instance;
    }

    public int getCallState() {
        return callState;
    }
}
