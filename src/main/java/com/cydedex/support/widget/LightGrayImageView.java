package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The picture of a light's colour theme.
 */
public class LightGrayImageView extends AppCompatImageView {

    public LightGrayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
