/*
 * Shows the phone's current Wi-Fi network name, asks for its password and passes both, with the
 * device count, to QrCodeFragment. The name comes from the system WifiInfo with its surrounding
 * quotes removed. It is refreshed in initData and on every signal-strength broadcast received
 * between onStart and onStop, and a change of network clears the typed password. Both the Next
 * button and the keyboard Done action submit, and neither does anything while the name is empty. A
 * keyboard listener scrolls the form to the bottom when the keyboard opens.
 */
package com.cydedex.ui.devadd.ezlink;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.KeyboardUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceFragment2;

@SuppressLint("ValidFragment")
public class WifiConfigFragment extends AddDeviceFragment2 {
    /**
     * Last displayed SSID, compared on each refresh so that the password is cleared only when the
     * network changes, not on every signal-strength update.
     */
    private String lastSsid;
    private int deviceCount;

    private ScrollView scrollView;
    protected TextView ssidText;
    protected EditText passwordInput;
    protected View nextButton;

    protected WifiInfo wifiInfo;

    public static WifiConfigFragment newInstance(AddDeviceStatus status, int count) {
        Logger.trace();
        WifiConfigFragment f = new WifiConfigFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        bundle.putInt("extra_device_count", count);
        f.setArguments(bundle);
        return f;
    }

//> fragment life cycle
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_wifi_config_ezlink, null);
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        // The count falls back to 1 when the argument is missing.
        deviceCount = intFromArguments("extra_device_count", 1);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // refreshWifiInfo writes to ssidText and passwordInput, so it needs initViews to have
        // assigned them first.
        refreshWifiInfo();
    }

//> feature functions
    protected void submitWifi() {
        String ssid = ssidText.getText().toString();
        String password = passwordInput.getText().toString();

        // An empty SSID blocks submission, while an empty password is passed on as is.
        if (!TextUtils.isEmpty(ssid)) {
            startFragment(QrCodeFragment.newInstance(returnStatus, ssid, password, deviceCount), true);
        }
    }

    protected void refreshWifiInfo() {
        wifiInfo = CommonUtils.getWifiInfo(context);

        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // getSSID wraps a UTF-8 name in double quotes, so "\"Home\"" becomes "Home". The
            // length check stops a lone quote, which both starts and ends with a quote, from
            // reaching substring(1, 0), which would throw.
            if (!TextUtils.isEmpty(ssid) && ssid.length() >= 2
                    && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1); // 从开头和结尾各去掉一个调双引号
            }
        }

        if (ssid != null) {
            // On the same network the displayed name and the typed password are left alone.
            if (!ssid.equals(lastSsid)) {
                lastSsid = ssid;
                ssidText.setText(ssid);
                passwordInput.setText(null);
            }
        } else {
            // Resetting lastSsid makes the next connection count as a change, so its name is shown
            // and the password cleared even if it is the same network as before.
            lastSsid = null;
            ssidText.setText(null);
            showWifiSwitchTip(false); // 未连接wifi
        }
    }

//> init views
    @Override
    protected void initViews() {
        setTitle(R.string.title_ezlink);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        ssidText = (TextView) findViewById(R.id.tv_wifi_name);
        passwordInput = (EditText) findViewById(R.id.tv_wifi_password);
        // The password variation hides the typed characters and can switch the field to a
        // monospace font, which the next line replaces with sans serif.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitWifi();
                }
                // Returning false lets the editor's default handling of the action run as well.
                return false;
            }
        });

        nextButton = findViewById(R.id.tv_next);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWifi();
            }
        });

        KeyboardUtil.addKeyboardListener(getActivity(), new KeyboardUtil.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                // Scrolls to the bottom so that the fields and the Next button stay above the
                // keyboard.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }

            @Override
            public void onKeyboardHidden(int height) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // 检测wifi rssi 变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Registered in onStart and unregistered in onStop, so refreshes only happen while the
        // fragment is started. The two calls must stay paired, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        context.registerReceiver(rssiReceiver, filter);
    }

    @Override
    public void onStop() {
        context.unregisterReceiver(rssiReceiver); // 取消wifi rssi检测
        super.onStop();
    }

//> receiver
    final BroadcastReceiver rssiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, but it is checked again before refreshing.
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                refreshWifiInfo();
            }
        }
    };
}
