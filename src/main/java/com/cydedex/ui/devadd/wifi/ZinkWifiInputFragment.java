/*
 * Collects the SSID and password that a device being added should join and sends them with
 * DeviceApi2.sendWifiConfig. It then picks a result screen from the server reply, a five-second
 * wait and a check of the phone's current network. newInstance stores the add-device status and a
 * 5 GHz support flag in the arguments; onCreate reads the flag back and initViews uses it to
 * choose the band tip. The submit button goes through submit's input checks into connectWifi. The
 * right title-bar button returns to AutoWifiInputFragment. Both result screens and the cancel
 * target receive the shared returnStatus.
 */
package com.cydedex.ui.devadd.wifi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi2;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ZinkWifiInputFragment extends AddDeviceFragment2 implements View.OnClickListener {

    protected View submitButton;
    protected InputEditTextView passwordEdit;
    private InputEditTextView ssidEdit;
    /**
     * Starts at 0, and onCreate passes that 0 as the fallback when it reads the is_support_5g
     * argument.
     */
    private int supports5g = 0;
    private View leftButton;
    private TextView titleView;
    private TextView rightButton;
    private TextView wifiTipView;
    private Dialog progressDialog;
    private TextView bandTipView;
    private TextView alertView;

    /**
     * The 5 GHz flag goes under is_support_5g, the same key onCreate reads back; the status goes
     * under status_info.
     */
    public static ZinkWifiInputFragment newInstance(AddDeviceStatus status, int supports5g){
        Logger.trace();
        ZinkWifiInputFragment fragment = new ZinkWifiInputFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info",status);
        args.putInt("is_support_5g",supports5g);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces this screen with the automatic Wi-Fi input screen and passes it the same
     * returnStatus, so the entered SSID and password are dropped.
     */
    private void cancelSetup() {
        startFragment(AutoWifiInputFragment.newInstance(returnStatus),true);
    }

    /**
     * Only the exact value 1 counts as 5 GHz support; 0 and 2 both show the plain tip.
     */
    private void updateBandTip(int supports5g) {
        if (supports5g == 1) {
            bandTipView.setText(R.string.txt_zink_wifi_input_tip2_sup_5g);
        } else {
            bandTipView.setText(R.string.txt_zink_wifi_input_tip2);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {

        submitButton = findViewById(R.id.btn_submit);
        passwordEdit = (InputEditTextView) findViewById(R.id.edit_password);
        ssidEdit = (InputEditTextView) findViewById(R.id.edit_ssid);
        bandTipView = (TextView) findViewById(R.id.tv_network_band_tip);
        // Uses whatever supports5g holds when initViews runs; onCreate is where it is filled from
        // the arguments.
        updateBandTip(supports5g);
        wifiTipView = (TextView) findViewById(R.id.tv_zink_wifi_input_tip3);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // The watcher reads ssidEdit itself rather than the Editable it is given, so it must be
        // attached to this field to react to each SSID edit.
        ssidEdit.addTextChangedListener(textWatcher);
        alertView = (TextView) findViewById(R.id.tv_alert);
        submitButton.setOnClickListener(this);

        leftButton = findViewById(R.id.text_left);
        titleView = (TextView) findViewById(R.id.text_title);
        rightButton = (TextView) findViewById(R.id.text_right);
        // INVISIBLE rather than GONE keeps the left button's layout space while hiding it; the
        // right button is turned into a Cancel action.
        leftButton.setVisibility(View.INVISIBLE);
        rightButton.setText(R.string.cancel);
        titleView.setText(R.string.txt_adddev_type_zink_connection);
        rightButton.setOnClickListener(this);
        ssidEdit.setFocusable(true);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String edittext = ssidEdit.getEditText().getText().toString().trim();
            if(edittext.equals("ZMD_SAP"))
            {
                alertView.setVisibility(View.VISIBLE);
            }
            else
            {
                alertView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure. An empty SSID gives a toast plus the
     * inline SSID tip. A password of 1 to 7 characters gives only the inline password tip. "abc"
     * (3) stops here, while "abcdefgh" (8) and "" both pass.
     */
    protected void submit() {
        String ssid = ssidEdit.getText().toString();
        String pwd = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(ssid)) {
            ToastUtil.showToast(R.string.txt_zink_wifi_input_ssid_isempty);
            wifiTipView.setText(R.string.text_zink_wifi_input_tip3_ssid);
            wifiTipView.setVisibility(View.VISIBLE);
            return;
        }

        if (!TextUtils.isEmpty(pwd) && pwd.length() < 8) {
            wifiTipView.setText(R.string.text_zink_wifi_input_tip3_pwd);
            wifiTipView.setVisibility(View.VISIBLE);
            return;
        }
        // checkBeforeSubmit comes from the base class; a false result ends submission with no
        // message from this method.
        if (!checkBeforeSubmit()) {
            return;
        }

        connectWifi(ssid, pwd);
    }

    /**
     * Shows a loading dialog that a tap outside cannot close, then sends the SSID, password and
     * returnStatus.wirelessDeviceCount. The dialog is dismissed on every path: at once when the
     * request fails, otherwise after the delayed network check picks a screen.
     */
    protected void connectWifi(final String ssid, final String pwd) {
        progressDialog = DialogUtil.showLoadingDialog(getActivity());
        progressDialog.setCanceledOnTouchOutside(false);
        DeviceApi2.sendWifiConfig(ssid, pwd, returnStatus.wirelessDeviceCount,new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int requestCode, JSONObject result) {
                try {
                    // Runs before the result code is checked, so even a failed request updates
                    // is_new_platform_dev. A missing key, a value getInt cannot read, or a null
                    // result all end in false through the catch.
                    returnStatus.is_new_platform_dev = (result.has("is_new") && result.getInt("is_new") == 1);
                } catch (Exception ex) {
                    returnStatus.is_new_platform_dev = false;
                }
                if (ResultCodes.isSuccess(requestCode)) {
                    // Called before the wait, so the network check below sees the phone's state
                    // five seconds after restoreWifi.
                    CommonUtils.restoreWifi(context);
                    // 等待5秒后检查当前网络
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Sleeping on a separate thread keeps the UI thread free; an
                                // interrupt only shortens the wait, and the check still runs.
                                Thread.sleep(5000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Connectivity checks, dialog dismissal and fragment changes are
                            // posted back to the UI thread through runOnUi.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                    NetworkInfo networkInfo2 = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                                    // Three outcomes. Wi-Fi connected to an SSID containing
                                    // zmd_sap or ap_zmd in any letter case goes to success. Any
                                    // other connected state, including mobile data only or Wi-Fi
                                    // whose SSID can't be read, goes to failure. No mobile or
                                    // Wi-Fi connection at all goes to success.
                                    if (networkInfo != null && networkInfo.isConnected()
                                            || (networkInfo2 != null && networkInfo2.isConnected())) {
                                        boolean isSet = false;
                                        // Runs once; each break jumps to the isSet check, so any
                                        // exit that did not set isSet ends on the failure screen.
                                        do {
                                            if (networkInfo2 != null && networkInfo2.isConnected()) {
                                                String currentSSID = null;
                                                WifiInfo wifiInfo = CommonUtils.getWifiInfo(context);
                                                if (wifiInfo != null) {
                                                    String currentSSID2 = wifiInfo.getSSID();
                                                    if (!TextUtils.isEmpty(currentSSID2)) {
                                                        // getSSID returns the name wrapped in double quotes,
                                                        // which are stripped before matching. The quoted
                                                        // "AP_ZMD_01" becomes AP_ZMD_01, lowercased to
                                                        // ap_zmd_01, which contains ap_zmd.
                                                        currentSSID = currentSSID2.replace("\"", "");
                                                    }
                                                }
                                                if (currentSSID == null) break;
                                                String name = currentSSID.toLowerCase();
                                                if (name.contains("zmd_sap") || name.contains("ap_zmd")) {
                                                    progressDialog.dismiss();
                                                    startFragment(ConnectSuccessFragment.newInstance(returnStatus),true);
                                                    isSet = true;
                                                    break;
                                                }
                                            }
                                        } while (false);
                                        if (!isSet) {
                                            progressDialog.dismiss();
                                            startFragment(ConnectFailFragment.newInstance(returnStatus),true);
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        startFragment(ConnectSuccessFragment.newInstance(returnStatus),true);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    // On a failed request only the dialog closes, and the user stays on this
                    // screen with the entered values.
                    progressDialog.dismiss();
                }
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View convertView = inflater.inflate(R.layout.devadd_fragment_zink_wifi_input_2,null);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Only the submit and right title-bar buttons register this listener; any other id falls
        // through with no action.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.text_right:
                cancelSetup();
                break;
        }
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supports5g = intFromArguments("is_support_5g", supports5g);
    }

}
