/*
 * Wraps an inflated layout in a focusable PopupWindow that fills the screen and closes on outside
 * touch. Subclasses bind their views in initViews, which the constructor calls before subclass
 * field initializers run. show2 shows the window once, anchored at the bottom center. dismiss
 * closes it and drops the window, so later show2 calls do nothing and refresh should only be used
 * before dismiss.
 */
package com.cydedex.isa.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupDialog {

    private Context context;

    protected View contentView;

    protected PopupWindow popupWindow;

    public BasePopupDialog(Context context, int layoutId) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        initViews();
    }

    public abstract void initViews();

    public void dismiss() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            return;
        }
        popupWindow.dismiss();
        // Clearing the reference makes each instance single-use.
        popupWindow = null;
    }

    public Context getContext2() {
        return context;
    }

    public void show2() {
        if (popupWindow == null || popupWindow.isShowing()) {
            return;
        }
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void refresh() {
        popupWindow.update();
    }

}
