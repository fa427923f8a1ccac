package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that shows it is busy while its request runs, and cannot be pressed meanwhile.
 */
public class LoadingBtn extends AppCompatButton {

    private CharSequence idleText;
    private boolean loading;

    public LoadingBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        if (loading) return;
        loading = true;
        idleText = getText();
        setText("…");
        setClickable(false);
    }

    public void stopLoading() {
        if (!loading) return;
        loading = false;
        setText(idleText);
        setClickable(true);
    }

}
