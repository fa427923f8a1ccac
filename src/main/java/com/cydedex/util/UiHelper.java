package com.cydedex.util;

import android.app.Activity;

import com.cydedex.support.util.DialogUtil;

/**
 * Gives a screen its look.
 */
public class UiHelper {

    /** style: AppConstants.DEFAULT_STYLE, light status bar icons. */
    public static void apply(Activity activity, int style, String tag) {
        DialogUtil.setStatusBarStyle(activity, false, null, null);
    }
}
