/*
 * startTimer stamps the start time, stopTimer resets it to -1, and each draw derives the arc from
 * the elapsed time.
 */
package com.cydedex.support.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills while its timer runs (a full turn a minute, then again), for waits whose
 * length is not known.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startedAt = -1;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        paint.setColor(0xFF2196F3);
    }

    public void startTimer() {
        startedAt = System.currentTimeMillis();
        invalidate();
    }

    public void stopTimer() {
        startedAt = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startedAt < 0) return;
        // Elapsed time modulo a minute becomes degrees; 15 s gives 15000 * 360 / 60000 = 90
        // degrees, and at 60 s it wraps back to 0.
        float sweep = (System.currentTimeMillis() - startedAt) % 60000 * 360f / 60000;
        canvas.drawArc(new RectF(4, 4, getWidth() - 4, getHeight() - 4), -90, sweep, false, paint);
        // Reposting from onDraw keeps a one-second redraw loop, which ends once stopTimer makes
        // onDraw return early.
        postInvalidateDelayed(1000);
    }
}
