package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch for a setting the cloud keeps: a user's turn is handed to the listener (1 on,
 * 0 off), the switch waits (disabled) while the change is sent, and goes back to the last
 * confirmed state when the change fails.
 */
public class LoadingSwitch extends Switch {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View view, int state);
    }

    private OnCheckedChangedListener listener;
    /** True while the code, not the user, sets the state. */
    private boolean settingState;
    private int confirmedState;

    public LoadingSwitch(Context context) {
        this(context, null);
    }

    public LoadingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (!settingState && listener != null) {
                    listener.onCheckedChanged(LoadingSwitch.this, checked ? 1 : 0);
                }
            }
        });
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }

    /** Shows state (1 on, anything else off) as confirmed, without telling the listener. */
    public void setSwitchState(int state) {
        confirmedState = state == 1 ? 1 : 0;
        settingState = true;
        setChecked(confirmedState == 1);
        settingState = false;
    }

    /** While loading the switch cannot be turned; the end of loading confirms the shown state. */
    public void setLoading(boolean loading) {
        setEnabled(!loading);
        if (!loading) confirmedState = isChecked() ? 1 : 0;
    }

    /** The change failed: back to the last confirmed state, ready again. */
    public void cancel() {
        setSwitchState(confirmedState);
        setEnabled(true);
    }
}
