package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stands for Fresco's SimpleDraweeView (Fresco is not served here): a plain ImageView; pictures
 * from the network come through com.facebook.fresco.helper.ImageLoader.
 */
public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActualImageResource(int resId) {
        setImageResource(resId);
    }
}
