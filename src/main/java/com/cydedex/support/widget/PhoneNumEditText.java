package com.cydedex.support.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A phone number field that starts with a fixed prefix, such as the country code "+1 ".
 */
public class PhoneNumEditText extends AppCompatEditText {

    private String preString = "";

    public PhoneNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the prefix, keeping the number typed after it. */
    public void setPreString(String prefix) {
        String number = getNumberPart();
        preString = prefix;
        setText(prefix + number);
        setSelection(length());
    }

    /** The number without the prefix and without spaces or dashes. */
    public String getNonSeparatorText() {
        return getNumberPart().replaceAll("[\\s-]", "");
    }

    private String getNumberPart() {
        Editable text = getText();
        String value = text == null ? "" : text.toString();
        return value.startsWith(preString) ? value.substring(preString.length()) : value;
    }
}
