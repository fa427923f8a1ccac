package com.cydedex.support.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over an activity: the window's visible height
 * shrinking by more than a quarter of the screen means the keyboard is shown.
 */
public class KeyboardUtil {

    public interface KeyboardListener {
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    public static void addKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getHeight() - visible.bottom;
                boolean nowShown = height > root.getHeight() / 4;
                if (nowShown == shown) return;
                shown = nowShown;
                if (shown) listener.onKeyboardShown(height);
                else listener.onKeyboardHidden(height);
            }
        });
    }
}
