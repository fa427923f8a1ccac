package com.cydedex.isa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.protocol.ExtendedCommandCallback;

/**
 * A row of segments of which one is selected (such as low, medium, high); a tap on another segment
 * selects it and tells the listener its index.
 */
public class SegmentBarSet extends LinearLayout {

    public interface OnBarChangedListener {
        void onBarChanged(int selection);
    }

    private OnBarChangedListener listener;
    private ExtendedCommandCallback dialog;

    public SegmentBarSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // segments the layout names (android:entries); setValue sets them otherwise
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            String[] labels = new String[entries.length];
            for (int i = 0; i < labels.length; i++) labels[i] = entries[i].toString();
            setValue(context, labels);
        }
    }

    /** One segment per label. */
    public void setValue(Context context, String[] labels) {
        removeAllViews();
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(labels[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) return;
                    setDefaultBarItem(index);
                    if (listener != null) listener.onBarChanged(index);
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setTextSize(int sp) {
        for (int i = 0; i < getChildCount(); i++) ((TextView) getChildAt(i)).setTextSize(sp);
    }

    public void setTextColor(int color) {
        for (int i = 0; i < getChildCount(); i++) ((TextView) getChildAt(i)).setTextColor(color);
    }

    /** The waiting dialog of the screen (kept as the slip switch keeps it). */
    public void setPdialog(ExtendedCommandCallback dialog) {
        this.dialog = dialog;
    }

    /** Shows the segment at index as selected, without telling the listener. */
    public void setDefaultBarItem(int index) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == index);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setEnabled(enabled);
    }

    public void setOnSegmentBarChangedListener(OnBarChangedListener listener) {
        this.listener = listener;
    }
}
