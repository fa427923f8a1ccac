/*
 * Last setup screen before the QR code is shown. It receives the AddDeviceStatus, SSID and
 * password through newInstance arguments and reads the SSID and password back in onCreate. Its
 * next button then hands all three to WifiQrCodeFragment.
 */
package com.cydedex.ui.devadd.qrcode;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceFragment2;

public class PressSetupFragment extends AddDeviceFragment2 {

    private String ssid;
    private String password;

    private View nextButton;
    public PressSetupFragment() {
    }

    public static PressSetupFragment newInstance(AddDeviceStatus status, String ssid, String pwd) {
        Logger.trace();
        PressSetupFragment fragment = new PressSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        // These keys must match the ones onCreate reads back. A null ssid or pwd is stored as it
        // is.
        bundle.putString("extra_wifi_ssid",ssid);
        bundle.putString("extra_wifi_pwd",pwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_qr_title);
        Logger.debug("mSsid:"+ssid);
        nextButton = findViewById(R.id.btn_next);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty SSID the tap does nothing, so the flow cannot reach the QR
                        // code without a network name. The password may be empty.
                        if (!TextUtils.isEmpty(ssid)) {
                            startFragment(WifiQrCodeFragment.newInstance(returnStatus, ssid,password),true);
                        }
                    }
                }
        );
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_press_setup, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments in onCreate fills both fields before any click can use them.
        ssid = stringFromArguments("extra_wifi_ssid");
        password = stringFromArguments("extra_wifi_pwd");
    }
}
