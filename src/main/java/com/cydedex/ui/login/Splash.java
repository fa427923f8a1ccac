/*
 * Startup screen that routes to either MainActivity or StartActivity after a 500 ms delay, using
 * handler message 1 or 2. The decision runs in a posted Runnable. With no saved login, an empty
 * password or no network, it goes to StartActivity; with a valid session, it goes to MainActivity;
 * otherwise it tries tryLocalLogin. When tryLocalLogin returns true, no message is sent there, and
 * onResult later maps success to 1 and failure to 2. onDestroy clears and drops the handler.
 */
package com.cydedex.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cydedex.AppActions;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.data.LoginInfo;
import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.ActivityStack;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.library.ui.BaseAppCompatActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.ui.MainActivity;

import org.json.JSONObject;

/**
 * Decides whether the saved account can log in: if so, enters MainActivity,
 * otherwise goes to the login page StartActivity.
 */
public class Splash extends BaseActivity implements AccountApi.ResultCallback {
    private final int delayMillis = 500;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("msg = " + msg.what);
            switch (msg.what) {
                case 1:
                    gotoMainActivity();
                    break;
                case 2:
                    readyGoThenKill(StartActivity.class);
                    break;
                default:
                    break;
            }
        }

    };

    private void gotoMainActivity() {
        // AppActions.onEnterHome runs before MainActivity replaces this screen.
        AppActions.onEnterHome();
        readyGoThenKill(MainActivity.class);
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.FADE;
    }

    @Override
    public void onResult(int result, JSONObject json) {
        if (ResultCodes.isSuccess(result)) {
            // Both outcomes use the same 500 ms delay as the checks in initViewsAndEvents, so the
            // splash stays visible for the same time either way.
            handler.sendEmptyMessageDelayed(1, delayMillis);
        } else {
            handler.sendEmptyMessageDelayed(2, delayMillis);
        }
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        Logger.logLaunch();
        // The default host is loaded from a raw resource only when no login info exists yet, so an
        // existing login keeps its current host setting.
        if (AccountApi.getLoginInfo() == null) {
            // Set the initial host for runtime when never login.
            DeviceModelUtil.setDefaultHost(ResourceUtils.readRawString(this, R.raw.default_host));
        }
        CydedexApp.initPlaceholder();
        ScreenUtil.setTransparentStatusBar(this);
        setContentView(R.layout.activity_splash);
        mImmersionBar.statusBarDarkFont(true, 0.2f).init();
        // Posting the checks lets initViewsAndEvents finish setting up the layout and status bar
        // first.
        handler.post(new Runnable() {
            @Override
            public void run() {
                LoginInfo info = AccountApi.getLoginInfo();
                if (info == null || TextUtils.isEmpty(info.password())) {
                    handler.sendEmptyMessageDelayed(2, delayMillis);
                } else {
                    if (!CommonUtils.isNetworkAvailable(Splash.this)) {
                        handler.sendEmptyMessageDelayed(2, delayMillis);
                    } else {
                        if (AccountApi.hasValidSession()) {
                            handler.sendEmptyMessageDelayed(1, delayMillis);
                        } else if (!AccountApi.tryLocalLogin(Splash.this)) {
                            handler.sendEmptyMessageDelayed(2, delayMillis);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing all pending messages stops a delayed route from starting an activity after this
        // one is destroyed. The handler is then set to null.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        ActivityStack.removeActivity(this);
        super.onDestroy();
    }
}
