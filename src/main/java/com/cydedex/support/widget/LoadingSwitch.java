package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch of a settings row, by state: 1 on, 0 off. A tap flips it and tells the
 * listener the new state; {@link #setState(int)} sets it without telling.
 */
public class LoadingSwitch extends SwitchCompat {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View v, int state);
    }

    private OnCheckedChangedListener listener;

    public LoadingSwitch(Context context) {
        super(context);
    }

    public LoadingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        setChecked(state == 1);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) listener.onCheckedChanged(this, isChecked() ? 1 : 0);
        return handled;
    }
}
