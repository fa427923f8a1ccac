package com.cydedex.support.widget.playview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A still picture of a channel (its last preview) in the player's place, at the width of the view
 * and the height its ratio gives.
 */
public class YuvImgView extends AppCompatImageView {

    private float viewRatio = 16f / 9f;

    public YuvImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewRatio(float ratio) {
        if (ratio > 0 && ratio != viewRatio) {
            viewRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (width / viewRatio));
    }
}
