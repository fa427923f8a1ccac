package com.cydedex.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text input field.
 */
public class InputEditTextView extends AppCompatEditText {

    public InputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        return this;
    }
}
