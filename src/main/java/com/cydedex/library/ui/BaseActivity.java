/*
 * Wraps the base screen's start-up with ImmersionBar and applies dark status icons once the
 * content is set up.
 */
package com.cydedex.library.ui;

import android.os.Bundle;

import com.cydedex.immersionbar.ImmersionBar;

/**
 * A screen that lays its content under the status bar through {@link ImmersionBar}.
 */
public abstract class BaseActivity extends BaseAppCompatActivity {

    protected ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which runs initViewsAndEvents, so an override cannot depend
        // on what that set-up does.
        if (isImmersionBarEnabled()) {
            mImmersionBar = ImmersionBar.with(this);
        }
        super.onCreate(savedInstanceState);
        if (mImmersionBar != null) {
            mImmersionBar.statusBarDarkFont(IS_USE_WHITE_THEME, 0.2f).init();
        }
    }

    protected boolean isImmersionBarEnabled() {
        return true;
    }
}
