package com.cydedex.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dot on a bar that shows which way a 180-degree camera's view is turned.
 */
public class AngleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float angleX, angleY;

    public AngleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    /** Degrees from the middle, -90 to 90. */
    public void setAngle(float x, float y) {
        angleX = Math.max(-90, Math.min(90, x));
        angleY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        canvas.drawCircle(getWidth() / 2f + angleX / 90f * (getWidth() / 2f - r), r, r, paint);
    }
}
