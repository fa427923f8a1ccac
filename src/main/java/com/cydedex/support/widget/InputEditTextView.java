/*
 * Builds an AppCompatEditText in code, seeds its hint and input type from the layout's XML
 * attributes, and forwards the usual text calls to it, so callers can treat the frame as the field
 * itself.
 */
package com.cydedex.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input field: an edit text in a frame. With the edit text disabled, a tap on the
 * field reaches the frame's click listener, so a field can open a picker instead.
 */
public class InputEditTextView extends FrameLayout {

    /**
     * Created once in the constructor and never replaced, so getEditText always returns the same
     * view that every forwarding method uses.
     */
    private final EditText editText;

    public InputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new AppCompatEditText(context);
        // The TypedArray indices follow this array's order: 0 is the hint and 1 is the inputType.
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.hint, android.R.attr.inputType});
        editText.setHint(a.getText(0));
        // With no inputType in the XML, the edit text keeps its own default type.
        editText.setInputType(a.getInt(1, editText.getInputType()));
        // recycle comes after both reads, because the array must not be used once it is returned.
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void setHint(int resId) {
        editText.setHint(resId);
    }

    public void setTypeface(Typeface typeface) {
        editText.setTypeface(typeface);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public int getTextColor() {
        return getEditText().getCurrentTextColor();
    }

    public void setTextColor(int color) {
        getEditText().setTextColor(color);
    }
}
