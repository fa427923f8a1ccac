/*
 * Keeps one ARGB bitmap of the video size, filled either from YUV 4:2:0 planes converted per pixel
 * or from ready RGB pixels, and draws it stretched to a view whose height is its width divided by
 * viewRatio. setVideoSize must come first; frames before it are dropped. Writers, snapshot and
 * onDraw all lock on the view, so a frame is never read while half written, and each writer then
 * schedules a redraw.
 */
package com.cydedex.support.widget.playview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a player's frames (YUV 4:2:0 planes or RGB pixels), at the width of the view and the
 * height its ratio gives. Frames may come from any thread.
 */
public abstract class AbsPlayView extends View {

    public interface PlayerObserver {
        void onAngleChanged(float x, float y);
    }

    protected PlayerObserver playerObserver;
    private float viewRatio = 16f / 9f;
    private Bitmap frame;
    private int[] pixels;
    private int videoWidth, videoHeight;
    /**
     * Counts frames put into the bitmap; getSnapBitmap returns null while it is zero.
     */
    private volatile int frameCount;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dest = new Rect();

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized void setVideoSize(int width, int height) {
        // Unchanged or non-positive sizes keep the buffers; a new size replaces them, e.g. 1280 x
        // 720 gives a buffer of 921,600 ints.
        if (width <= 0 || height <= 0 || (width == videoWidth && height == videoHeight)) return;
        videoWidth = width;
        videoHeight = height;
        pixels = new int[width * height];
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** One frame as its Y, U and V planes. */
    public void setVideoData(byte[] y, byte[] u, byte[] v) {
        synchronized (this) {
            // Frames arriving before setVideoSize, or with a Y plane shorter than the pixel count,
            // are dropped.
            if (frame == null || y.length < pixels.length) return;
            int w = videoWidth;
            for (int row = 0; row < videoHeight; row++) {
                for (int col = 0; col < w; col++) {
                    // Each chroma sample covers a 2 x 2 pixel block: with w = 4, row 3 and column
                    // 2 use sample 1 * 2 + 1 = 3.
                    int c = (row / 2) * (w / 2) + col / 2;
                    int yy = (y[row * w + col] & 0xff) - 16, uu = (u[c] & 0xff) - 128, vv = (v[c] & 0xff) - 128;
                    // BT.601 limited-range YUV to RGB in fixed point, coefficients times 256 and
                    // +128 to round: Y 16 gives 0, and Y 235 with neutral chroma gives (298 * 219
                    // + 128) >> 8 = 255.
                    int r = clamp((298 * yy + 409 * vv + 128) >> 8);
                    int g = clamp((298 * yy - 100 * uu - 208 * vv + 128) >> 8);
                    int b = clamp((298 * yy + 516 * uu + 128) >> 8);
                    pixels[row * w + col] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            frame.setPixels(pixels, 0, w, 0, 0, w, videoHeight);
            frameCount++;
        }
        // postInvalidate can be called from the player's thread; it runs after the lock is
        // released.
        postInvalidate();
    }

    /** One frame as ARGB pixels of the video size. */
    public void setRenderRgb(int[] rgb) {
        synchronized (this) {
            if (frame == null || rgb.length < pixels.length) return;
            frame.setPixels(rgb, 0, videoWidth, 0, 0, videoWidth, videoHeight);
            frameCount++;
        }
        postInvalidate();
    }

    /** A copy of the last frame, at its own size when width or height is not positive; else null. */
    public synchronized Bitmap getSnapBitmap(int width, int height) {
        if (frame == null || frameCount == 0) return null;
        // copy gives a bitmap that later frames do not change.
        if (width <= 0 || height <= 0) return frame.copy(Bitmap.Config.ARGB_8888, false);
        return Bitmap.createScaledBitmap(frame, width, height, true);
    }

    public void setViewRatio(float ratio) {
        if (ratio > 0 && ratio != viewRatio) {
            viewRatio = ratio;
            // players report the size on their own thread
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: 1080 px wide at 16/9 measures 607 px high.
        setMeasuredDimension(width, (int) (width / viewRatio));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            if (frame == null) return;
            dest.set(0, 0, getWidth(), getHeight());
            // A null source rect takes the whole frame, stretched to the view's box.
            canvas.drawBitmap(frame, null, dest, paint);
        }
    }

    private static int clamp(int x) {
        return x < 0 ? 0 : x > 255 ? 255 : x;
    }
}
