/*
 * A toggle drawn from three bitmaps: a background shown when on, an off image, and a slider knob
 * dragged across them. setImageResource must be called before the view is measured or drawn,
 * because onMeasure and onDraw read the bitmaps and the precomputed knob rects. The view listens
 * to its own touches: a drag moves the knob under the finger, and release or cancel sets the state
 * from which half of the background the finger ends in. The listener is notified only when that
 * state actually flips. setSwitchState changes the state without a callback or redraw.
 */
package com.cydedex.isa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydedex.protocol.ExtendedCommandCallback;

public class MySlipSwitch extends View implements View.OnTouchListener {
    private Bitmap slipBitmap;//用于滑动的bitmap
    private Bitmap offBitmap;//关闭时的图片
    private Bitmap backgroundBitmap;//背景图片
    /**
     * Last x from a down, move or cancel; onDraw uses it for the knob while touching is true.
     */
    private float touchX;//手滑动时的坐标
    private boolean touching = false;//是否正在滑动
    private OnSwitchListener switchListener;//滑动状态改变时被调用
    /**
     * Knob positions at the right and left ends of the off image; only their left edges are used.
     */
    private Rect onRect, offRect;//打开和关闭状态下的Rect区域
    private boolean switchState = false;//当前状态 默认关
    private float downX = 0;
    /**
     * Set by setOnSwitchListener; state changes are reported only after that.
     */
    private boolean hasListener = false;
    private ExtendedCommandCallback dialog;

    /**
     * 需要重写的构造函数
     */
    public MySlipSwitch(Context context) {
        super(context);
        registerTouchListener();
    }

    /**
     * 设置触摸监听
     */
    private void registerTouchListener() {
        setOnTouchListener(this);
    }

    public boolean getSwitchState() {
        return switchState;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();//控制bitmap移动的矩阵
        Paint paint = new Paint();//画笔
        paint.setStrokeWidth(5.0f);
        paint.setTextSize(25f);
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);//抗锯齿
        float left;//bitmap左边的x坐标
        if (touchX < backgroundBitmap.getWidth() / 2) {
            canvas.drawBitmap(offBitmap, matrix, paint);//画出关闭时的背景
        } else {
            canvas.drawBitmap(backgroundBitmap, matrix, paint);//画出打开时的背景
        }
        // Drawn last, so while dragging the background follows the committed state rather than the
        // finger.
        if (switchState) {
            canvas.drawBitmap(backgroundBitmap, matrix, paint);//如果当前为true，则画出背景为打开
        } else {
            canvas.drawBitmap(offBitmap, matrix, paint);
        }
        if (touching) {//如果正在触摸
            //触摸位置超出背景宽度时slip靠右，否则slip居中于触摸点
            left = touchX > backgroundBitmap.getWidth() ? backgroundBitmap.getWidth() - slipBitmap.getWidth() : touchX - slipBitmap.getWidth() / 2;

        } else {//否则根据当前的状态设置要画的bitmap的左边
            // At rest the knob sits at the right end when on and the left end when off.
            left = switchState ? onRect.left : offRect.left;
        }
        //判断bitamp的范围
        if (left < 0) {
            // Example: background 100 px wide and knob 40: a touch at 10 gives left -10, pinned to
            // 0 here; a touch at 90 gives 70, pinned to 60 below.
            left = 0;
        } else if (left > backgroundBitmap.getWidth() - slipBitmap.getWidth()) {
            left = backgroundBitmap.getWidth() - slipBitmap.getWidth();
        }


        //开始绘制slip
        canvas.drawBitmap(slipBitmap, left, offBitmap.getHeight() / 2 - slipBitmap.getHeight() / 2, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size is fixed to the background bitmap and the measure specs are ignored, so layout
        // params cannot stretch it.
        setMeasuredDimension(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                break;
            // A cancel is handled like a release: the state comes from the last x.
            case MotionEvent.ACTION_CANCEL:
                touchX = event.getX();
                touching = false;
                boolean oldState = switchState;
                // The threshold is half the background width in integer division; e.g. width 101
                // gives 50, so x = 50.0 counts as on.
                if (event.getX() >= backgroundBitmap.getWidth() / 2) {//滑动到最右侧
                    switchState = true;
                } else {//滑动到最左侧
                    switchState = false;
                }
                if (hasListener) {
                    //如果前一个状态和当前状态不一致则执行onSwitchChanged方法
                    if (oldState != switchState) {
                        switchListener.onSwitchChanged(switchState);
                    }
                }
                break;
            // touchX is not updated here; since touching becomes false, onDraw places the knob
            // from the rect of the new state.
            case MotionEvent.ACTION_UP:
                touching = false;
                oldState = switchState;
                if (event.getX() >= backgroundBitmap.getWidth() / 2) {//滑动到最右侧
                    switchState = true;
                } else {//滑动到最左侧
                    switchState = false;
                }
                if (hasListener) {
                    //如果前一个状态和当前状态不一致则执行onSwitchChanged方法
                    if (oldState != switchState) {
                        switchListener.onSwitchChanged(switchState);
                    }
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A down right of or below the background is refused; returning false hands it to
                // the view's own onTouchEvent.
                if (event.getX() > backgroundBitmap.getWidth()
                        || event.getY() > backgroundBitmap.getHeight()) {
                    return false;
                }
                touching = true;
                touchX = downX = event.getX();
                break;

            default:
                break;
        }

        // Every event that is not refused redraws the view and is consumed.
        invalidate();
        return true;
    }

    /**
     * 外部设置不同状态下显示的图片
     *
     * @param background 背景图片
     * @param off        关闭时的图片
     * @param silp       拖动图片
     */
    public void setImageResource(int background, int off, int silp) {
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                background);
        offBitmap = BitmapFactory.decodeResource(getResources(), off);
        slipBitmap = BitmapFactory.decodeResource(getResources(), silp);
        // onRect starts where the knob is flush with the right edge of the off image, offRect at
        // its left edge.
        onRect = new Rect(offBitmap.getWidth() - slipBitmap.getWidth(), 0, offBitmap.getWidth(), slipBitmap.getHeight());
        offRect = new Rect(0, 0, slipBitmap.getWidth(), slipBitmap.getHeight());
    }

    /**
     * 打开滑动监听
     */
    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
        hasListener = true;
    }

    /**
     * 滑动的监听
     *
     */
    public interface OnSwitchListener {
        void onSwitchChanged(boolean state);
    }

    /**
     * 需要重写的构造函数
     */
    public MySlipSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerTouchListener();
    }

    public void setSwitchState(boolean state) {
        // No redraw or listener call happens here; invalidate separately if the change should show
        // at once.
        switchState = state;
    }

    public void setPdialog(ExtendedCommandCallback dialog) {
        this.dialog = dialog;
    }

}
