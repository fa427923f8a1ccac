/*
 * Configures a window's status bar and keyboard handling through a builder: with() wraps an
 * activity, the setters only record choices, and init() applies them to the window and its decor
 * view in one pass, so setters called after init() change nothing until init() runs again. init()
 * can also add a global layout listener that compares the visible frame with the root view's
 * height to report the keyboard. setTitleBar is static and separate; it offsets a title view by
 * the status bar height.
 */
package com.cydedex.immersionbar;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Lays an activity's content under a transparent (or coloured) status bar, with dark or light
 * status icons, and reports the soft keyboard opening and closing.
 */
public class ImmersionBar {

    private final Activity activity;
    private int statusBarColor = Color.TRANSPARENT;
    private boolean darkFont;
    /**
     * Alpha of the black bar used in place of dark icons below API 23, from 0 to 1; 0.5 gives
     * (int) 127.5 = 127.
     */
    private float darkAlpha;
    private boolean keyboardEnable;
    private int keyboardMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    private OnKeyboardListener keyboardListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.requireActivity());
    }

    /** Dark status icons; where the system cannot draw them, the bar is darkened by alpha instead. */
    public ImmersionBar statusBarDarkFont(boolean darkFont, float alpha) {
        this.darkFont = darkFont;
        this.darkAlpha = alpha;
        return this;
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return keyboardEnable(enable, keyboardMode);
    }

    public ImmersionBar keyboardEnable(boolean enable, int mode) {
        keyboardEnable = enable;
        keyboardMode = mode;
        return this;
    }

    public ImmersionBar setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int color = statusBarColor;
        // Below API 23 the light-status-bar flag does not exist, so the bar turns translucent
        // black and statusBarColor is not used.
        if (darkFont && android.os.Build.VERSION.SDK_INT < 23) {
            color = Color.argb((int) (darkAlpha * 255), 0, 0, 0);
        }
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        // content goes under the status bar only where no action bar sits above it
        if (!(activity instanceof AppCompatActivity) || ((AppCompatActivity) activity).getSupportActionBar() == null) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        // The flag is cleared otherwise, so a light-status flag left on the decor from earlier is
        // removed when darkFont is false.
        if (darkFont && android.os.Build.VERSION.SDK_INT >= 23) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        if (keyboardEnable) {
            window.setSoftInputMode(keyboardMode);
            watchKeyboard(decor);
        }
    }

    private void watchKeyboard(final View decor) {
        // At most one layout listener is added per ImmersionBar, and none without a keyboard
        // listener, so calling init() again does not stack listeners.
        if (layoutListener != null || keyboardListener == null) return;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                decor.getWindowVisibleDisplayFrame(frame);
                int height = decor.getRootView().getHeight() - frame.bottom;
                // The keyboard counts as shown when it covers more than a quarter of the root
                // height: root 2000 px with frame bottom 1200 gives 800 > 500, reported as 800; a
                // 100 px navigation bar stays under 500.
                boolean nowShown = height > decor.getRootView().getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    keyboardListener.onKeyboardChange(nowShown, nowShown ? height : 0);
                }
            }
        };
        decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /** Pushes a title bar down by the status bar's height, so it sits below the status icons. */
    public static void setTitleBar(Activity activity, View view) {
        if (activity == null || view == null) return;
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusHeight = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only a fixed height grows; wrap_content and match_parent are negative and keep their
        // size, while the padding below is added in every case, and again on each call.
        if (params != null && params.height > 0) {
            params.height += statusHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
