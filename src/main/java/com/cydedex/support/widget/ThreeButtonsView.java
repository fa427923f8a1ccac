package com.cydedex.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Three buttons side by side (labels from android:entries) of which one is shown selected. A tap
 * tells the listener the button's position (0 to 2); the caller selects it with setPosition once
 * the choice is taken.
 */
public class ThreeButtonsView extends LinearLayout {

    public interface OnButtonClickListener {
        void onClick(int position);
    }

    private final TextView[] buttons = new TextView[3];
    private OnButtonClickListener listener;

    public ThreeButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        CharSequence[] labels = a.getTextArray(0);
        a.recycle();
        for (int i = 0; i < buttons.length; i++) {
            final int position = i;
            buttons[i] = new TextView(context);
            buttons[i].setGravity(Gravity.CENTER);
            buttons[i].setPadding(0, 24, 0, 24);
            if (labels != null && i < labels.length) buttons[i].setText(labels[i]);
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClick(position);
                }
            });
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /** Shows the button at position selected (none for a position outside 0 to 2). */
    public void setPosition(int position) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == position);
            buttons[i].setBackgroundColor(i == position ? 0xFFFF9800 : 0x00000000);
        }
    }
}
