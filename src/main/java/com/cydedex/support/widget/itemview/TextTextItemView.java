package com.cydedex.support.widget.itemview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.widget.LoadingSwitch;

/**
 * One row of a settings list: its label (android:text) on the left and, on the right, a red spot
 * that tells of something new behind it.
 */
public class TextTextItemView extends LinearLayout {

    private final View redSpot;

    public TextTextItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        TextView label = new TextView(context);
        label.setText(a.getText(0));
        a.recycle();
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        int size = getResources().getDimensionPixelSize(R.dimen.red_spot_size);
        redSpot = new View(context);
        redSpot.setBackgroundResource(R.drawable.shape_red_spot);
        redSpot.setVisibility(GONE);
        addView(redSpot, new LayoutParams(size, size));
    }

    public void showRedSpot(boolean show) {
        redSpot.setVisibility(show ? VISIBLE : GONE);
    }

    /** Lays out again the page the row sits in, once rows were shown or hidden. */
    public void updateRelyView(ViewGroup root) {
        root.requestLayout();
    }

    /** Marks the row as the chosen one of its group. */
    public void setSelect(boolean select) {
        setSelected(select);
    }

    /** The row's switch, made at its right end the first time it is asked for. */
    private LoadingSwitch loadingSwitch;

    public LoadingSwitch getLoadingSwitchView() {
        if (loadingSwitch == null) {
            loadingSwitch = new LoadingSwitch(getContext());
            addView(loadingSwitch);
        }
        return loadingSwitch;
    }

    public void setOnCheckedChangedListener(LoadingSwitch.OnCheckedChangedListener listener) {
        getLoadingSwitchView().setOnCheckedChangedListener(listener);
    }

    /** The row's value, on the right before the red spot, made when first set. */
    private TextView valueView;

    public void setValueText(CharSequence text) {
        if (valueView == null) {
            valueView = new TextView(getContext());
            addView(valueView, indexOfChild(redSpot));
        }
        valueView.setText(text);
    }

    public void setValueText(int resId) {
        setValueText(getResources().getText(resId));
    }

    /** A thin line along the row's top, drawn while shown (it starts hidden). */
    private boolean topLine;

    public void setTopLineVisibility(boolean visible) {
        topLine = visible;
        setWillNotDraw(!visible);
        invalidate();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (topLine) {
            android.graphics.Paint paint = new android.graphics.Paint();
            paint.setColor(0x1f000000);
            canvas.drawRect(0, 0, getWidth(), 1, paint);
        }
    }

    /** The row's value view (made empty when not yet set). */
    public TextView getValueView() {
        if (valueView == null) setValueText("");
        return valueView;
    }
}
