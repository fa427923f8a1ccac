/*
 * Draws the image as a center-cropped circle with an optional stroked ring around it. Each way of
 * setting an image stores a Bitmap and calls initializeShader. That method builds a clamped
 * BitmapShader and sizes the inner circle and the ring from the view bounds and border width;
 * updateShaderMatrix then scales and centers the bitmap under the circle. Calls made while the
 * superclass constructor runs are deferred through ready and pendingSetup. The real size is only
 * known in onSizeChanged, which reruns the setup.
 */
package com.cydedex.isa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cydedex.R;

/**
 * 圆形图片控件，可带边框
 */

public class CircleImageView extends ImageView {
    /**
     * The only supported scale type: setScaleType rejects any other and getScaleType always
     * reports this one.
     */
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final int DEFAULT_BORDER_WIDTH = 0;
    /**
     * View bounds inset by borderWidth on every side; the image circle and the shader scaling are
     * both based on it.
     */
    private final RectF innerRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private int borderColor = DEFAULT_BORDER_COLOR;
    private int borderWidth = DEFAULT_BORDER_WIDTH;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Half the shorter side of innerRect; with a 100x100 view and border 4, innerRect spans 4..96,
     * so this is 46.
     */
    private float circleRadius;
    /**
     * Radius of the stroke's center line, so a stroke of borderWidth ends at the view edge; in the
     * same 100x100 example it is (100-4)/2 = 48, and the stroke covers 46..50, meeting the image
     * circle.
     */
    private float borderRadius;
    /**
     * Set at the end of the constructor; before that, initializeShader only records pendingSetup.
     */
    private boolean ready;
    private boolean pendingSetup;

    public CircleImageView(Context context) {
        this(context, null);
    }

    /**
     * 获取bitmap。
     * @param drawable 需要转成bitmap的图像
     * @return 转成bitmap后的图像
     */
    private Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is reused. A ColorDrawable becomes 1x1, and CLAMP
        // stretches that pixel over the whole circle. Other drawables are rendered at intrinsic
        // size. Running out of memory, or a drawable without an intrinsic size, yields null, and
        // nothing is drawn.
        if (null == drawable) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError exception) {
            return null;
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * 更新绘制区域。
     */
    private void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;
        shaderMatrix.set(null);
        // Cross-multiplied aspect test. If the bitmap is relatively wider than innerRect, it is
        // scaled to fill the height and centered horizontally; otherwise it fills the width and is
        // centered vertically. E.g. a 200x100 bitmap into 92x92: 200*92 > 92*100, so scale is
        // 0.92, the scaled width is 184, and dx = (92-184)/2 = -46, cropping both sides.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }
        shaderMatrix.setScale(scale, scale);
        // Offsets are truncated to whole pixels after adding 0.5, then shifted by borderWidth
        // because innerRect starts at (borderWidth, borderWidth).
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(shaderMatrix);
    }

    /**
     * 初始化。
     */
    private void initializeShader() {
        if (!ready) {
            pendingSetup = true;
            return;
        }
        // With no bitmap nothing is rebuilt, and the previous shader and radii stay in place.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // Uses the current size, which is 0x0 before the first layout; onSizeChanged repeats the
        // whole setup once the size is known.
        viewRect.set(0, 0, getWidth(), getHeight());

         borderRadius = Math.min((viewRect.height() - borderWidth)
         / 2.0f, (viewRect.width() - borderWidth) / 2.0f);
         innerRect.set(borderWidth, borderWidth, viewRect.width() -
         borderWidth, viewRect.height() - borderWidth);
         circleRadius = Math.min(innerRect.height() / 2.0f,
         innerRect.width() / 2.0f);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * 获取边框颜色。
     * @return 边框颜色
     */
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * 获取边框宽度。
     * @return 边框宽度
     */
    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * 绘制。
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // Both circles share the view center; integer division puts it on a whole pixel when the
        // size is odd.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius, imagePaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
    }

    /**
     * view大小改变
     * @param width 宽度
     * @param height 高度
     * @param oldWidth 原始宽度
     * @param oldHeight 原始高度
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        initializeShader();
    }

    /**
     * 设置边框颜色。
     * @param borderColor 边框颜色
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        // Only the paint color changes, so no shader rebuild is needed, just a redraw.
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    /**
     * 设置边框宽度。
     * @param borderWidth 边框宽度
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        // Width affects the inset and both radii, so the full setup reruns.
        initializeShader();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        initializeShader();
    }

    /**
     * 设置需要绘制的图像
     * @param drawable 需要绘制的图像
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.bitmap = toBitmap(drawable);
        initializeShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The drawable loaded by the superclass is read back with getDrawable and converted here.
        this.bitmap = toBitmap(getDrawable());
        initializeShader();
    }

    /**
     * 设置缩放类型，仅支持CENTER_CROP。
     * @param scaleType 缩放类型
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // Throws for any other type; the constructor sets CENTER_CROP through super.setScaleType,
        // which bypasses this check.
        if (scaleType != CircleImageView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(scaleType);

        // Attributes are read by position from the CircleImageView styleable: index 1 is the
        // border width in pixels, index 0 the border color.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = array.getDimensionPixelSize(1, DEFAULT_BORDER_WIDTH);
        borderColor = array.getColor(0, DEFAULT_BORDER_COLOR);
        array.recycle();

        // Runs any setup that was requested while the ImageView constructor was still applying
        // attributes, such as an image set there.
        ready = true;
        if (pendingSetup) {
            initializeShader();
            pendingSetup = false;
        }
    }
}
