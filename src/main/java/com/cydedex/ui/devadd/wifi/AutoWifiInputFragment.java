/*
 * Collects a Wi-Fi name and password for a device being added and sends them with
 * DeviceApi2.sendWifiConfig. On start it asks the device for its SSID list to learn 5G support,
 * and if that request fails it replaces itself with WifiInputFragment. Tapping the SSID field
 * opens a popup that reloads the list into mSsidList, which the inner adapter reads; picking an
 * entry fills in any password saved in GlobalPrefs under that SSID's key. After a successful send,
 * a background thread waits five seconds and then checks connectivity on the UI thread to choose
 * the success or failure screen.
 */
package com.cydedex.ui.devadd.wifi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi2;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AutoWifiInputFragment extends AddDeviceFragment2 implements View.OnClickListener {
	
	/**
	 * Value of "is_sup_5g" from the latest SSID-list reply that had it; 1 selects the 5G band tip.
	 * It starts at 0, so the plain tip and a 0 flag for manual setup apply until a reply says
	 * otherwise.
	 */
	private int is5gSupported = 0;
	
	/**
	 * The status goes into the arguments Bundle under "status_info", so it is kept if the fragment
	 * is recreated.
	 */
	public static AutoWifiInputFragment newInstance(AddDeviceStatus status) {
		Logger.trace();
		AutoWifiInputFragment mDeviceSetupFragment = new AutoWifiInputFragment();
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("status_info", status);
		mDeviceSetupFragment.setArguments(bundle);
		
		return mDeviceSetupFragment;
	}

	protected View mSubmitBtn;
	protected InputEditTextView mPsd;
	private InputEditTextView mSsid;
	private View mBg;
	private PopupWindow mPopupWindow;
	private BaseAdapter mAdapter;
	private List<String> mSsidList;
	private Dialog mLoadingDialog;
	private TextView mNetworkBandTipTv, mTipTv, mManualTv;
	/**
	 * Placeholder text put in the SSID field; submit treats a field still holding it as empty, and
	 * the text watcher grays it.
	 */
	private String mDefaultSsid;
	/**
	 * Color the SSID field had before it was grayed, restored once the field holds anything other
	 * than the placeholder.
	 */
	private int mOriginalColor;
	
	@Override
	protected void initData(Bundle savedInstanceState) {

	}

	private void showWifiInputFragment() {
		startFragment(WifiInputFragment.newInstance(returnStatus), true);
	}

	private void showManualWifiInputFragment() {
		// Hands over whatever 5G flag has been read so far, which is 0 if no reply carried
		// "is_sup_5g".
		startFragment(ZinkWifiInputFragment.newInstance(returnStatus, is5gSupported), true);
	}

	/**
	 * Builds a new PopupWindow on each call but keeps the same list and adapter across calls,
	 * shows the mBg overlay while it is open, and starts a fresh load each time.
	 */
	private void showSsidPopup() {
		View popupView = View.inflate(getActivity(), R.layout.layout_popupwindow_ssid_list, null);
		ListView listView = (ListView) popupView.findViewById(R.id.lv_popupwindow_list);
		TextView refreshTv = (TextView) popupView.findViewById(R.id.tv_refresh);
		ProgressBar progressBar = (ProgressBar) popupView.findViewById(R.id.pb_loading);
		
		if (mSsidList == null) mSsidList = new ArrayList<>();
		if (mAdapter == null) mAdapter = new SsidListAdapter(getContext());
		listView.setAdapter(mAdapter);
		
		int[] position = new int[2];
		mSsid.getLocationOnScreen(position);
		position[1] += mSsid.getHeight();
		int screenHeight = ScreenUtil.getScreenHeight(getContext());
		// Full screen width; the height is the same x286 dimension used to place the popup, so it
		// sits flush with the bottom edge.
		mPopupWindow = new PopupWindow(popupView, ScreenUtil.getScreenWidth(getContext()), getResources().getDimensionPixelOffset(R.dimen.x286));
		mPopupWindow.setOutsideTouchable(true);
		mBg.setVisibility(View.VISIBLE);
		mPopupWindow.setAnimationStyle(R.style.SsidPopupWindowAnimation);
		// Shown at the bottom of the screen, one popup height above the lower edge
		mPopupWindow.showAtLocation(mSsid, Gravity.TOP | Gravity.LEFT, 0, screenHeight - getResources().getDimensionPixelOffset(R.dimen.x286));
		
		refreshTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadSsidList(progressBar, listView);
			}
		});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mBg.setVisibility(View.GONE);
			}
		});
		// Tapping the overlay goes to onClick, which dismisses the popup and hides the overlay.
		mBg.setOnClickListener(this);
		
		loadSsidList(progressBar, listView);
	}
	
	/**
	 * Hides the list behind a spinner until the reply arrives; the spinner is cleared on every
	 * reply, but the list contents change only on success.
	 */
	private void loadSsidList(final ProgressBar progressBar, final ListView listView) {
		progressBar.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		DeviceApi2.getSsidList(new HttpApi.HttpResultListener() {
			@Override
			public void onHttpResult(int result, JSONObject json) {
				runOnUi(new Runnable() {
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					}
				});
				
				if (ResultCodes.isSuccess(result)) {
					try {
						if (json.has("is_sup_5g")) {
							is5gSupported = json.getInt("is_sup_5g");
						}
						
						// A reply without a "data" array throws JSONException, caught below, so
						// the old list stays while is5gSupported may already have been updated.
						JSONArray array = json.getJSONArray("data");
						// Filled on the callback thread and copied into mSsidList on the UI
						// thread, so the adapter never reads a half-built list.
						final List<String> ssids = new ArrayList<>();
						
						for (int i = 0; i < array.length(); ++i) {
							ssids.add(array.getString(i));
						}
						
						runOnUi(new Runnable() {
							@Override
							public void run() {
								// Refills the same list the adapter reads rather than replacing
								// it, then notifyDataSetChanged redraws the rows.
								if (mSsidList == null) mSsidList = new ArrayList<>();
								else mSsidList.clear();
								mSsidList.addAll(ssids);
								updateBandTip(is5gSupported);
								mAdapter.notifyDataSetChanged();
							}
						});
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private class SsidListAdapter extends BaseAdapter {
		
		private Context context;
		
		public SsidListAdapter(Context context) {
			this.context = context;
		}
		
		@Override
		public int getCount() {
			// The list is created before the adapter in showSsidPopup, but a null list still
			// reports zero rows.
			return mSsidList != null ? mSsidList.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return mSsidList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView ssidTv;
			// The row's TextView is kept as the view tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.devadd_item_ssid_list, null);
				ssidTv = (TextView) convertView.findViewById(R.id.tv_ssid);
				convertView.setTag(ssidTv);
			} else {
				ssidTv = (TextView) convertView.getTag();
			}
			
			final String ssid = (String) getItem(position);
			ssidTv.setText(ssid);
			
			// The listener is set again on every bind so a recycled row selects its current SSID,
			// not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSsid.setText(ssid);
					
					// Uses the same key that onSubmitClicked writes, e.g. SSID "Home" reads
					// "key_zink_wifi_password-Home"; with nothing saved the field is cleared so
					// the last network's password is not left in place.
					String password = GlobalPrefs.getString("key_zink_wifi_password-" + ssid, null);
					if (TextUtils.isEmpty(password)) {
						mPsd.setText("");
					} else {
						mPsd.setText(password);
					}
					
					mPopupWindow.dismiss();
				}
			});
			
			return convertView;
		}
	}
	
	private void updateBandTip(int is5gSupported) {
		// Only the value 1 selects the 5G text; 0 or any other value gives the plain tip.
		if (is5gSupported == 1) {
			mNetworkBandTipTv.setText(R.string.txt_zink_wifi_input_auto_tip2_support_5g);
		} else {
			mNetworkBandTipTv.setText(R.string.txt_zink_wifi_input_auto_tip2);
		}
	}
	
	@Override
	protected void initViews() {
		mSubmitBtn = findViewById(R.id.btn_submit);
		
		mPsd = (InputEditTextView) findViewById(R.id.edit_password);
		mSsid = (InputEditTextView) findViewById(R.id.edit_ssid);
		mBg = findViewById(R.id.bg);
		mNetworkBandTipTv = (TextView) findViewById(R.id.tv_network_band_tip);
		mTipTv = (TextView) findViewById(R.id.tv_zink_wifi_input_tip3);
		mManualTv = (TextView) findViewById(R.id.tv_manual_setup);
		mManualTv.setText(Html.fromHtml("<u>" + getString(R.string.fragment_zink_wifi_input_auto_manual_setup) + "</u>"));
		
		mPsd.setTypeface(Typeface.SANS_SERIF);

		mSubmitBtn.setOnClickListener(this);
		mSsid.setOnClickListener(this);
		mManualTv.setOnClickListener(this);
		// Loading dialog stays up until the first SSID-list reply arrives.
		mLoadingDialog = DialogUtil.showLoadingDialog(getActivity());
		
		// Posting defers the request to a later turn of the main thread's queue, after initViews
		// has returned.
		mSubmitBtn.post(new Runnable() {
			@Override
			public void run() {
				DeviceApi2.getSsidList(new HttpApi.HttpResultListener() {
					@Override
					public void onHttpResult(int result, JSONObject json) {
						// Dismissed on every reply, whether it succeeded or not.
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
						
						if (ResultCodes.isSuccess(result)) {
							// Without "is_sup_5g" the tip keeps its layout text; with it, finally
							// refreshes the tip even if getInt fails, using the previous flag
							// value.
							if (json.has("is_sup_5g")) {
								try {
									is5gSupported = json.getInt("is_sup_5g");
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									runOnUi(new Runnable() {
										@Override
										public void run() {
											updateBandTip(is5gSupported);
										}
									});
								}
							}
						} else {
							// When the list can't be fetched, the flow moves to the screen where
							// the SSID is typed by hand.
							showWifiInputFragment();
						}
					}
				});
			}
		});
		
		mDefaultSsid = getContext().getString(R.string.fragment_zink_wifi_input_auto_tap_to_select_ssid);
		mSsid.setText(mDefaultSsid);
		// Read before the graying below, otherwise gray would be saved as the original color.
		mOriginalColor = mSsid.getTextColor();
		mSsid.setTextColor(getResources().getColor(R.color.text_color_gray));
		mSsid.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Compares the whole text with the placeholder, so an SSID chosen in the adapter
				// switches the field back to the original color.
				if (s.toString().equals(mDefaultSsid)) {
					mSsid.setTextColor(getResources().getColor(R.color.text_color_gray));
				} else {
					mSsid.setTextColor(mOriginalColor);
				}
			}
		});
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {

		return inflater.inflate(R.layout.devadd_fragment_zink_wifi_input_auto, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_submit:
			onSubmitClicked();
			break;
		case R.id.tv_manual_setup:
			showManualWifiInputFragment();
			break;
		case R.id.edit_ssid:
			showSsidPopup();
			break;
		case R.id.bg:
			if (mPopupWindow != null) mPopupWindow.dismiss();
			mBg.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	protected void onSubmitClicked() {
		String ssid = mSsid.getText().toString();
		String pass = mPsd.getText().toString();
		
		// The placeholder counts as no SSID chosen.
		if (TextUtils.isEmpty(ssid) || ssid.equals(mDefaultSsid)) {
			ToastUtil.showToast(R.string.txt_zink_wifi_input_ssid_isempty);
			mTipTv.setText(R.string.text_zink_wifi_input_tip3_ssid);
			mTipTv.setVisibility(View.VISIBLE);
			return;
		}
		// An empty password is accepted, but a non-empty one needs at least 8 characters, so
		// "1234567" is rejected with a tip.
		if (!TextUtils.isEmpty(pass) && pass.length() < 8) {
			mTipTv.setText(R.string.text_zink_wifi_input_tip3_pwd);
			mTipTv.setVisibility(View.VISIBLE);
			return;
		}
		
		// The base class check runs only after the local checks pass; false stops the submit here
		// with no further message.
		if (!checkBeforeSubmit()) return;
		
		// An empty password is not stored, so it never overwrites one already saved for this SSID;
		// a non-empty one is stored before the send, whatever its result.
		if (!TextUtils.isEmpty(pass)) GlobalPrefs.putString("key_zink_wifi_password-" + ssid, pass);
		
		connectWifi(ssid, pass);
	}

	/**
	 * Shows a loading dialog that outside touches can't dismiss, and it stays up until the send
	 * fails or the connectivity check below has run.
	 */
	protected void connectWifi(String ssid, String pass) {
		mLoadingDialog = DialogUtil.showLoadingDialog(getActivity());
		mLoadingDialog.setCanceledOnTouchOutside(false);
		DeviceApi2.sendWifiConfig(ssid, pass, returnStatus.wirelessDeviceCount,new HttpApi.HttpResultListener() {
			@Override
			public void onHttpResult(int result, JSONObject json) {
				try {
					// Read on every reply, success or not; a missing or unreadable "is_new" sets
					// false.
					returnStatus.is_new_platform_dev = json.has("is_new")? json.getInt("is_new") == 1 : false;
				} catch (Exception e) {
					returnStatus.is_new_platform_dev = false;
				}

				if (ResultCodes.isSuccess(result)) {
					CommonUtils.restoreWifi(context);

					// The five-second wait runs on its own thread so the UI thread is not blocked.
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

									mLoadingDialog.dismiss();
									// A connected network with Wi-Fi up and isApWifi() true goes
									// to success; any other connected case goes to failure; with
									// neither mobile nor Wi-Fi connected the result is success.
									if (mobile != null && mobile.isConnected() ||
											wifi != null && wifi.isConnected()) {
										if (wifi.isConnected() && AddDeviceFragment2.isApWifi()) {
											startFragment(ConnectSuccessFragment.newInstance(returnStatus), true);
										} else {
											startFragment(ConnectFailFragment.newInstance(returnStatus), true);
										}
									} else {
										startFragment(ConnectSuccessFragment.newInstance(returnStatus), true);
									}
								}

							});

						}
					}).start();
					
				} else { //失败
					// On failure only the dialog closes, leaving the entered SSID and password on
					// screen for another try.
					mLoadingDialog.dismiss();
				}
			}
		});
	}

}
