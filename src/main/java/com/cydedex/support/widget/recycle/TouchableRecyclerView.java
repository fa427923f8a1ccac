package com.cydedex.support.widget.recycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that tells its listener whether its items may take a touch: not while a drag
 * moves the list.
 */
public class TouchableRecyclerView extends RecyclerView {

    public interface CannPullListener {
        void checking(boolean can);

        void disable();

        void enable();
    }

    private CannPullListener listener;

    public TouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCannPullListener(CannPullListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (listener != null) listener.checking(e.getAction() != MotionEvent.ACTION_MOVE);
        return super.onTouchEvent(e);
    }
}
