package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * An on/off switch that can wait for the change to be accepted. States: 0 off, 1 on, 2 turning
 * on, 3 failed to turn on. A tap tells the listener the state wanted.
 */
public class LoadingSwitch extends SwitchCompat {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(View v, int state);
    }

    private int state;
    private boolean loading;
    private OnCheckedChangedListener listener;

    public LoadingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loading) {
                    setChecked(state == 1);
                    return;
                }
                int wanted = isChecked() ? 1 : 0;
                if (listener != null) listener.onCheckedChanged(LoadingSwitch.this, wanted);
                state = wanted;
            }
        });
    }

    public void setState(int state) {
        this.state = state;
        setChecked(state == 1 || state == 2);
    }

    public int getState() {
        return state;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        setEnabled(!loading);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener listener) {
        this.listener = listener;
    }
}
