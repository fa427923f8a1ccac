/*
 * Shows which Wi-Fi network the device will join, and lets the user change it in the system
 * settings before the password step. initData shows or hides the 5G warnings from returnStatus and
 * requests the fine location permission, which the code needs before it reads the SSID.
 * updateWifiInfo then puts the name into currentWifiText. While the fragment is started, an
 * RSSI_CHANGED receiver refreshes the name and a voice prompt plays. The next button goes on to
 * WifiPasswordFragment only when a name is shown.
 */
package com.cydedex.ui.devadd.qrcode;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.library.permission.PermissionCallback;
import com.cydedex.library.permission.PermissionRequest;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.LocationUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceFragment2;

@SuppressLint("ValidFragment")
public class WifiSsidFragment extends AddDeviceFragment2 {

    private View nextButton;
    private TextView currentWifiText;

    private WifiInfo wifiInfo;
    private String currentSsid;
    private MediaPlayer mediaPlayer;
    private TextView fiveGNoSupportText;
    private TextView noFiveGWifiText;
    private TextView changeWifiText;

    public WifiSsidFragment() {
    }

    public static WifiSsidFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        WifiSsidFragment fragment = new WifiSsidFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_qr_title);
        currentWifiText = (TextView) findViewById(R.id.tv_current_wifi);
        nextButton = findViewById(R.id.btn_next);
        fiveGNoSupportText = (TextView) findViewById(R.id.tv_5g_no_support);
        noFiveGWifiText = (TextView) findViewById(R.id.dev_add_qr_wifi_no_5g);
        changeWifiText = (TextView) findViewById(R.id.tv_change);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goNext();
                    }
                }
        );

        changeWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing in onStart rereads the SSID after returning from settings; the shown
                // name changes through the RSSI_CHANGED receiver.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_wifi_config_ssid, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (immersionBar != null) {
            immersionBar.keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                    .init();
        }
        // Both warnings hide only when is_support_5G is 1. PowerUpFragment sets 0, so on that path
        // they are shown.
        fiveGNoSupportText.setVisibility(returnStatus.is_support_5G == 1 ? View.GONE : View.VISIBLE);
        noFiveGWifiText.setVisibility(returnStatus.is_support_5G == 1 ? View.GONE : View.VISIBLE);
        checkPermissionAndUpdateWifi();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
                // Each broadcast reads the SSID only when the permission is held and location is on.
                if (activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && LocationUtil.from(getContext()).isEnabled()) {
                    updateWifiInfo();
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intent = new IntentFilter();
        intent.addAction(WifiManager.RSSI_CHANGED_ACTION);
        // Paired with unregisterReceiver in onStop, so broadcasts reach updateWifiInfo only while
        // the fragment is started.
        activity.registerReceiver(wifiReceiver, intent);

        // The player is released and nulled in onStop, so the SSID prompt plays again on each
        // start.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(activity, R.raw.qrcode_v2_ssid);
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

    // the SSID can only be read with the location permission and location turned on
    protected void checkPermissionAndUpdateWifi() {
        // Code 200 tags this request in both callbacks.
        PermissionRequest.with(this).requestCode(200).permission(Manifest.permission.ACCESS_FINE_LOCATION).callback(new PermissionCallback() {
            @Override
            public void onGranted(int requestCode) {
                if (LocationUtil.from(getContext()).isEnabled()) {
                    updateWifiInfo();
                } else {
                    // With the permission held but location off, the SSID is not read and the
                    // shown name stays as it was.
                    showToast("to get the wifi name please turn location on,then try again!");
                }
            }

            @Override
            public void onDenied(int requestCode) {
                // Even when the permission is denied the SSID is read. If the platform returns
                // UNKNOWN_SSID, the shown name is cleared and next stays blocked.
                updateWifiInfo();
                showToast(getResources().getString(R.string.need_current_wifi));
            }
        }).request();
    }

    private void updateWifiInfo() {
        wifiInfo = CommonUtils.getWifiInfo(activity);
        String ssid = null;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // UNKNOWN_SSID is what WifiInfo reports when the name can't be read. It maps to null,
            // which clears the display.
            if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
                ssid = null;
            } else if (!TextUtils.isEmpty(ssid)) {
                // strip the surrounding quotes
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        if (ssid != null) {
            if (!ssid.equals(currentSsid)) {
                currentSsid = ssid;
                currentWifiText.setText(ssid);
            }
        } else {
            currentSsid = null;
            // setText(null) leaves the TextView empty, and that empty text is what goNext checks.
            currentWifiText.setText(null);
            showWifiSwitchTip(false);
        }
    }

    protected void goNext() {
        CharSequence text = currentWifiText.getText();
        // The shown text, not currentSsid, gates the step. The null password makes
        // WifiPasswordFragment start with an empty field.
        if (!TextUtils.isEmpty(text.toString())) {
            startFragment(WifiPasswordFragment.newInstance(returnStatus, null), true);
        }
    }
}
