/*
 * Builds a bottom-bar tab from a centred label filling the frame and a small red dot pinned to the
 * top end corner, hidden until setRedSpotVisibility shows it.
 */
package com.cydedex.support.widget.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cydedex.R;

/**
 * One tab of a bottom bar: its label (android:text) and a red spot at its corner that tells of
 * something new behind it.
 */
public class RadioItemView extends FrameLayout {

    private final View redSpot;

    public RadioItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        label.setGravity(Gravity.CENTER);
        // The label takes its selected, checked and pressed state from this frame, so state-based
        // text colours follow the tab.
        label.setDuplicateParentStateEnabled(true);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Dot size comes from the red_spot_size dimension; added after the label, the dot draws
        // over it.
        int size = getResources().getDimensionPixelSize(R.dimen.red_spot_size);
        redSpot = new View(context);
        redSpot.setBackgroundResource(R.drawable.shape_red_spot);
        redSpot.setVisibility(GONE);
        addView(redSpot, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setRedSpotVisibility(boolean visible) {
        // In a FrameLayout, hiding or showing the dot does not move the label.
        redSpot.setVisibility(visible ? VISIBLE : GONE);
    }
}
