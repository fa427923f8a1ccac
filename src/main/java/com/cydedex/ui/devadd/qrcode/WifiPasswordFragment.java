/*
 * Collects the password for the Wi-Fi network the phone is on and passes the SSID and password to
 * PressSetupFragment. The SSID comes from updateWifiInfo, which runs once in initData and again on
 * each RSSI_CHANGED broadcast while the fragment is started. onStart registers that receiver and
 * plays a voice prompt, and onStop undoes both. Next and the keyboard's Done action share one
 * path: if the keyboard is shown, it is hidden first, and a Handler message polls every 100 ms
 * until the keyboard listener reports it gone, then goNext runs.
 */
package com.cydedex.ui.devadd.qrcode;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.immersionbar.OnKeyboardListener;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.devadd.AddDeviceFragment2;

@SuppressLint("ValidFragment")
public class WifiPasswordFragment extends AddDeviceFragment2 {

    private View nextButton;
    private InputEditTextView passwordInput;
    private TextView currentWifiText;

    private WifiInfo wifiInfo;
    private String currentSsid;
    private MediaPlayer mediaPlayer;
    /**
     * This field is static, so its value is shared by all instances and outlives this fragment.
     * Only the keyboard listener in initData writes it.
     */
    private static boolean keyboardVisible;
    private ScrollView scrollView;

    /**
     * These are the what codes for the handler: MSG_SCROLL moves the scroll view to the bottom,
     * and MSG_NEXT retries goNext.
     */
    private int MSG_SCROLL = 1;
    private int MSG_NEXT = 2;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SCROLL) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            } else if (msg.what == MSG_NEXT) {
                // wait until the keyboard is hidden before moving on
                if (!keyboardVisible) {
                    goNext();
                } else {
                    // Re-posting itself keeps polling, with no limit, until keyboardVisible
                    // becomes false.
                    handler.sendEmptyMessageDelayed(MSG_NEXT, 100);
                }
            }
        }
    };

    public WifiPasswordFragment() {
    }

    public static WifiPasswordFragment newInstance(AddDeviceStatus status, String pwd) {
        Logger.trace();
        WifiPasswordFragment fragment = new WifiPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        // An empty or null pwd leaves the key out, so initViews leaves the field blank.
        // WifiSsidFragment passes null this way.
        if (!TextUtils.isEmpty(pwd)) {
            bundle.putString("extra_password", pwd);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private void goNext() {
        // An empty password still moves on; only a missing SSID stops the step.
        String pwd = passwordInput.getText().toString();
        if (!TextUtils.isEmpty(currentSsid)) {
            startFragment(PressSetupFragment.newInstance(returnStatus, currentSsid, pwd), true);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_qr_title);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        currentWifiText = (TextView) findViewById(R.id.tv_current_wifi);
        passwordInput = (InputEditTextView) findViewById(R.id.input_password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (!keyboardVisible) {
                        goNext();
                    } else {
                        hideKeyboard();
                        handler.sendEmptyMessageDelayed(MSG_NEXT, 100);
                    }
                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });
        nextButton = findViewById(R.id.btn_next);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!keyboardVisible) {
                            goNext();
                        } else {
                            hideKeyboard();
                            handler.sendEmptyMessageDelayed(MSG_NEXT, 100);
                        }
                    }
                }
        );

        // Pre-fills the field with a password handed over through newInstance.
        String pwd = stringFromArguments("extra_password");
        if (!TextUtils.isEmpty(pwd)) {
            passwordInput.setText(pwd);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_wifi_config_pwd, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without immersionBar no keyboard listener is set, so keyboardVisible keeps whatever
        // value it last had and the field is never scrolled into view.
        if (immersionBar != null) {
            immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .setOnKeyboardListener(new OnKeyboardListener() {

                        @Override
                        public void onKeyboardChange(boolean show, int keyboardHeight) {
                            keyboardVisible = show;
                            if (show) {
                                // The scroll runs 200 ms later, after the keyboard has resized the
                                // window, so the input stays in view.
                                handler.sendEmptyMessageDelayed(MSG_SCROLL, 200);
                            }
                        }
                    })
                    .init();
        }
        updateWifiInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping every pending MSG_SCROLL and MSG_NEXT message keeps goNext or a scroll from
        // running after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                updateWifiInfo();
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intent = new IntentFilter();
        intent.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Registered here and unregistered in onStop, so broadcasts update the SSID only while the
        // fragment is started.
        activity.registerReceiver(wifiReceiver, intent);

        // The player is released and nulled in onStop, so the prompt plays again on each start.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.qrcode_v2_wifi_pwd);
            mediaPlayer.setVolume(0.8f, 0.8f);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.start();
        }
    }

    @Override
    public void onStop() {
        activity.unregisterReceiver(wifiReceiver);
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void updateWifiInfo() {
        wifiInfo = CommonUtils.getWifiInfo(activity);
        String ssid = null;
        if (wifiInfo != null) {
            // getSSID returns a known name in double quotes. For example, "Home" with its quotes is 6
            // characters, and substring(1, 5) gives Home.
            ssid = wifiInfo.getSSID();
            if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
                ssid = null;
            } else if (!TextUtils.isEmpty(ssid) && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                // strip the surrounding quotes
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        if (ssid != null) {
            if (!ssid.equals(currentSsid)) {
                // A switch from a known network clears the password, since it belongs to the
                // previous SSID.
                if (currentSsid != null) {
                    // When currentSsid is null, as on the first read or after the network was
                    // lost, the field is kept, so a password passed through newInstance survives.
                    passwordInput.setText(null);
                }
                currentSsid = ssid;
                currentWifiText.setText(ssid);
            }
        } else {
            // Clearing currentSsid makes goNext do nothing until a network is read again.
            currentSsid = null;
            currentWifiText.setText(null);
            showWifiSwitchTip(false);
        }

    }
}
