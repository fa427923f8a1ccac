/*
 * Takes a typed SSID and password, checks them with the same rules as AutoWifiInputFragment and
 * sends them with sendWifiConfig, saving no password. After a successful send, a background thread
 * waits five seconds, then the UI thread picks the result: success when Wi-Fi is connected to an
 * SSID containing "zmd_sap" or "ap_zmd", or when neither mobile nor Wi-Fi is connected, and
 * failure otherwise.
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
import android.text.TextUtils;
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
public class WifiInputFragment extends AddDeviceFragment2 implements View.OnClickListener {

	/**
	 * The status is stored under the same "status_info" key used by the other setup screens.
	 */
	public static WifiInputFragment newInstance(AddDeviceStatus status) {
		Logger.trace();
		WifiInputFragment mDeviceSetupFragment = new WifiInputFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("status_info", status);
		mDeviceSetupFragment.setArguments(bundle);

		return mDeviceSetupFragment;
	}

	protected View mSubmitBtn;
	protected InputEditTextView mPsd;
	private InputEditTextView mSsid;
    private Dialog mLoadingDialog;
	private TextView mTipTv;

	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	@Override
	protected void initViews() {
		mSubmitBtn = findViewById(R.id.btn_submit);

		mPsd = (InputEditTextView) findViewById(R.id.edit_password);
		mSsid = (InputEditTextView) findViewById(R.id.edit_ssid);
		mTipTv = (TextView) findViewById(R.id.tv_zink_wifi_input_tip3);
		mPsd.setTypeface(Typeface.SANS_SERIF);

		// Only the submit button is wired; the SSID field is typed into directly and opens no
		// list.
		mSubmitBtn.setOnClickListener(this);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {

		return inflater.inflate(R.layout.devadd_fragment_zink_wifi_input, null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) onSubmitClicked();
	}

	protected void onSubmitClicked() {
		String ssid = mSsid.getText().toString();
		String pass = mPsd.getText().toString();

		// Only an empty SSID is rejected here, since this screen has no placeholder text.
		if (TextUtils.isEmpty(ssid)) {
			ToastUtil.showToast(R.string.txt_zink_wifi_input_ssid_isempty);
			mTipTv.setText(R.string.text_zink_wifi_input_tip3_ssid);
			mTipTv.setVisibility(View.VISIBLE);
            return;
		}
		// Empty means no password; otherwise at least 8 characters, so a 7-character entry shows
		// the password tip.
		if (!TextUtils.isEmpty(pass) && pass.length() < 8) {
			mTipTv.setText(R.string.text_zink_wifi_input_tip3_pwd);
			mTipTv.setVisibility(View.VISIBLE);
			return;
		}
		
		// Base class check runs after the field checks; false ends the submit.
		if (!checkBeforeSubmit()) return;

		connectWifi(ssid, pass);
	}

	protected void connectWifi(String ssid, String pass) {
		mLoadingDialog = DialogUtil.showLoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);
		DeviceApi2.sendWifiConfig(ssid, pass, returnStatus.wirelessDeviceCount,new HttpApi.HttpResultListener() {
			@Override
			public void onHttpResult(int result, JSONObject json) {
				try {
					// A missing or unreadable "is_new" leaves the device marked as not
					// new-platform.
					returnStatus.is_new_platform_dev = json.has("is_new")? json.getInt("is_new") == 1 : false;
				} catch (Exception e) {
					returnStatus.is_new_platform_dev = false;
				}

				if (ResultCodes.isSuccess(result)) {
                    CommonUtils.restoreWifi(context);

					// The five-second wait runs off the UI thread, and the result is posted back
					// through runOnUi.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(5000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							runOnUi(new Runnable() {
								@Override
								public void run() {
									ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
									NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
									NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

									if (mobile != null && mobile.isConnected() ||
											wifi != null && wifi.isConnected()) {

										// Still on the device's own access point
										boolean connected = false;
										// Wi-Fi must be connected, not just mobile, for the SSID
										// check to run.
										if (wifi != null && wifi.isConnected()) {
											WifiInfo wifiInfo = CommonUtils.getWifiInfo(context);
											String ssid = wifiInfo != null ? wifiInfo.getSSID(): null;
											if (ssid != null) {
												// Quotes around the SSID are stripped and case is
												// ignored, so a reported "\"ZMD_SAP_12\"" becomes
												// zmd_sap_12 and matches "zmd_sap".
												ssid = ssid.replace("\"", "");
												ssid = ssid.toLowerCase();
												connected = ssid.contains("zmd_sap") || ssid.contains("ap_zmd");
											}
										}

										if (connected){
											mLoadingDialog.dismiss();
											startFragment(ConnectSuccessFragment.newInstance(returnStatus), true);

										} else {
	                                        mLoadingDialog.dismiss();
	                                        startFragment(ConnectFailFragment.newInstance(returnStatus), true);
										}

									} else {
	                                    // With neither mobile nor Wi-Fi connected, the flow still
	                                    // counts as success.
	                                    mLoadingDialog.dismiss();
	                                    startFragment(ConnectSuccessFragment.newInstance(returnStatus), true);
									}
								}

							});

						}
					}).start();

				} else { //失败
                    // The request failed, so only the dialog closes and the entered values remain
                    // for another try.
                    mLoadingDialog.dismiss();
				}
			}
		});
	}
}
