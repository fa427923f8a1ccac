package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch for a setting the cloud keeps, by state: 1 on, 0 off, 2 turning on, 3 failed to
 * turn on. A tap flips it and tells the listener the new state; while loading it cannot be turned,
 * and a change that failed goes back to the last confirmed state. {@link #setState(int)} sets it
 * without telling.
 */
public class LoadingSwitch extends SwitchCompat {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View v, int state);
    }

    private OnCheckedChangedListener listener;
    private int confirmedState;

    public LoadingSwitch(Context context) {
        super(context);
    }

    public LoadingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        confirmedState = state == 1 ? 1 : 0;
        setChecked(state == 1 || state == 2);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /** While loading the switch cannot be turned; the end of loading confirms the shown state. */
    public void setLoading(boolean loading) {
        setEnabled(!loading);
        if (!loading) confirmedState = isChecked() ? 1 : 0;
    }

    /** The change failed: back to the last confirmed state, ready again. */
    public void cancel() {
        setChecked(confirmedState == 1);
        setEnabled(true);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) listener.onCheckedChanged(this, isChecked() ? 1 : 0);
        return handled;
    }
}
