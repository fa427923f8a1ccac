package com.cydedex.support.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cydedex.CydedexApp;

/**
 * Short messages to the user, and the app's own resources read without a context at hand.
 */
public class ToastUtil {

    public static void showToast(String text) {
        Toast.makeText(CydedexApp.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    public static String getString(int resId) {
        return CydedexApp.getAppContext().getString(resId);
    }

    public static boolean getBoolean(int resId) {
        return CydedexApp.getAppContext().getResources().getBoolean(resId);
    }

    public static String getAppPackageName() {
        return CydedexApp.getAppContext().getPackageName();
    }

    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    /** dp in pixels on the context's screen. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getColor(int resId) {
        return androidx.core.content.ContextCompat.getColor(CydedexApp.getAppContext(), resId);
    }

    /** The app has no lock on the player's controls: they always answer. */
    public static boolean isControlLocked() {
        return false;
    }

    /** An input's keyboard action (done, next...): the keyboard closes. */
    public static class EditorActionListener implements android.widget.TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
            android.view.inputmethod.InputMethodManager input = (android.view.inputmethod.InputMethodManager)
                    v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (input != null) input.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
    }
}
