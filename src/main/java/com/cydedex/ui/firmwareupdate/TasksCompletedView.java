/*
 * Circular progress indicator. It draws a filled disc, a grey full ring just outside it, a
 * progress arc that starts at the top and sweeps clockwise in proportion to progress out of 100,
 * and the percentage as centered text. The constructor reads radius, ring width and the two colors
 * from attributes, then builds the paints from them. That order matters because initPaints uses
 * those values.
 */
package com.cydedex.ui.firmwareupdate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cydedex.R;

public class TasksCompletedView extends View {
    // 画笔
    private Paint fillPaint;
    private Paint ringPaint;
    private Paint textPaint;
    private Paint progressPaint;
    // 线宽、半径
    private float strokeWidth, radius, arcRadius;
    // 当前进度
    private int progress;
    // 总进度
    private int maxProgress = 100;
    /**
     * Measured again on every draw to center the label horizontally.
     */
    private float textWidth;
    private float textHeight;
    private int centerX;
    private int centerY;
    private int progressColor;
    private int backgroundColor;

    public void setProgress(int progress) {
        // postInvalidate allows calls from any thread; the value is not clamped to 0..maxProgress.
        this.progress = progress;
        postInvalidate();
    }

    public TasksCompletedView(Context context) {
        this(context, null);
    }

    public TasksCompletedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TasksCompletedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
        initPaints();
    }


    public void initAttributes(Context context, AttributeSet attrs) {

        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TasksCompletedView,
                0, 0
        );

        // 获取xml中配置外圆环半径
        radius = mTypedArray.getDimension(1, (float) 20);
        // 获取xml中配置圆环边宽
        strokeWidth = mTypedArray.getDimension(3, (float) 10);
        // Styleable entries are read by position: 0 is the background color and 2 the progress
        // color, while 1 (radius) and 3 (stroke) default to 20 and 10 px.
        backgroundColor = mTypedArray.getColor(0, Color.WHITE);
        progressColor = mTypedArray.getColor(2, Color.WHITE);
        mTypedArray.recycle();
        // The ring is stroked on a circle half a stroke outside the disc, so its inner edge meets
        // the disc; e.g. radius 20 with stroke 10 gives 25, and the ring covers 20..30.
        arcRadius = radius + strokeWidth / 2;
    }


    public void initPaints() {

        //画外圈内圆
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);//设置画笔为抗锯齿
        fillPaint.setColor(backgroundColor);//设置颜色
        fillPaint.setStyle(Paint.Style.FILL);//设置样式为实心


        //进度外圈
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);//设置画笔为抗锯齿
        progressPaint.setColor(progressColor);//设置颜色
        progressPaint.setStyle(Paint.Style.STROKE);//设置样式为空心
        progressPaint.setStrokeWidth(strokeWidth);//线宽


        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);//设置画笔为抗锯齿
        ringPaint.setColor(Color.parseColor("#dddddd"));//设置颜色
        ringPaint.setStyle(Paint.Style.STROKE);//设置样式为空心
        ringPaint.setStrokeWidth(strokeWidth);//线宽

        //font
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setARGB(255, 0, 0, 0);
        // Text size is half the radius, so the label scales with the circle.
        textPaint.setTextSize(radius / 2);//字体大小

        Paint.FontMetrics  fontMetrics = textPaint.getFontMetrics();
        // Line height from the font metrics; onDraw moves the baseline down by a quarter of it to
        // bring the text near the vertical center.
        textHeight = (int)Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    @Override
    public void onDraw(Canvas canvas) {

        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        //画进度圆环
        RectF oval = new RectF();
        oval.left = centerX - arcRadius;
        oval.top = centerY - arcRadius;
        // right and bottom work out to the center plus arcRadius, giving a square around the
        // center.
        oval.right = arcRadius * 2 + (centerX - arcRadius);
        oval.bottom = arcRadius * 2 + (centerY - arcRadius);
        canvas.drawArc(oval, -90, 360, false, ringPaint); //初始背景色
        if (progress > 0) {
            // E.g. progress 25 sweeps 90 degrees, from the top to the right.
            canvas.drawArc(oval, -90, ((float) progress / maxProgress) * 360, false, progressPaint);  //0-100
            String text = progress + "%";
            textWidth = textPaint.measureText(text,0,text.length());
            canvas.drawText(text, centerX - textWidth/2, centerY+textHeight/4, textPaint);
        } else {
            // Zero or negative progress shows only the grey ring and the fixed label "0 %".
            textWidth = textPaint.measureText("0 %",0,3);
            canvas.drawText("0 %", centerX - textWidth/2, centerY+textHeight/4, textPaint);
        }

    }

}
