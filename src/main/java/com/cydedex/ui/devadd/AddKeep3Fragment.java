/*
 * Drives the third setup screen as a chain of Handler messages. On resume it checks that the phone
 * is on Wi-Fi and records whether that network's key management reports "1" (security mode 4) or
 * not (mode 5). It then polls every second for a USB accessory and asks DeviceSetupHelper to open
 * a camera connection through the same handler. Timer threads only post message codes, so checks
 * and view changes run on the handler's thread. A created connection (501) reveals the continue
 * button, which passes the chosen mode to AddKeep4Fragment, and usbConnected gates both the
 * polling loop and the restart on resume.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.common.usb.DeviceSetupHelper;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.Logger;
import com.cydedex.util.CountryCodes;
import com.cydedex.util.DialogHelper;

import java.util.Timer;
import java.util.TimerTask;

public class AddKeep3Fragment extends BaseFragment
{
	private static String tag = "AddKeep_3_Fragment";
	
	private TextView continueButton;
	
	private ImageView networkCheckIcon;
	private ImageView usbCheckIcon;
	private Timer usbConnectTimer;

	private Timer accessorySearchTimer;

	/**
	 * Static, so the last SSID read by checkNetworkEnv outlives this fragment instance.
	 */
	private static String wifiSsid = "";

	private Timer envCheckTimer;
	/**
	 * Replaced by every registerUsbHandler call; timer tasks read this field when they fire, so
	 * they post to whichever handler is current.
	 */
	Handler envCheckHandler = null;
	
	private Dialog connectWifiDialog;
	private Dialog newConnectWifiDialog;
	
	/**
	 * Static security mode for the next screen: 4 when the key-management lookup returns "1",
	 * otherwise 5, including after a lookup exception.
	 */
	private static int connectMode =5;
	
	private DialogHelper dialogHelper = new DialogHelper();
	private TextView step1Text;
	private TextView step2Text;
	/**
	 * When true the handler drops every message; onResume clears it.
	 */
	private static boolean refuseMessages = false;

	private boolean usbConnected = false;
	
	/**
	 * Nulling the field after cancelling lets callers invoke this whether or not a timer exists.
	 */
	private void cancelEnvCheckTimer()
	{
		if (envCheckTimer != null)
		{
			envCheckTimer.cancel();
		}
		envCheckTimer = null;
	}
	
	/**
	 * Posts message 6 after 2 s and then every 1 s, so checkNetworkEnv(false) retries until a
	 * Wi-Fi pass sends message 1, which cancels this timer. Cancelling first keeps this field
	 * holding a single live timer.
	 */
	private void scheduleEnvCheck()
	{
		cancelEnvCheckTimer();
		envCheckTimer = new Timer();
		envCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// repeated environment check
				envCheckHandler.sendEmptyMessage(6);
			}
		}, 2000, 1000);
	}

	public static AddKeep3Fragment newInstance()
	{
		return new AddKeep3Fragment();
	}

	private void openWifiSettings()
	{
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		startActivity(intent);
	}
	
	private void createEnvCheckHandler(){
		// Handler() binds to the Looper of the calling thread (onResume or the dialog callback),
		// so messages posted from Timer threads are handled there rather than on the timer thread.
		envCheckHandler = new Handler(){
			@Override
			@SuppressLint("NewApi") 
			public void handleMessage(Message msg) {
				Logger.debug(tag + "fx", "env_Check_Handler, msg.waht=" + msg.what);
				if (refuseMessages) {
					Logger.debug(tag + "env_Check_Handler", "refuse this message");
					return;
				}
				
				// Codes 0 and 6 run the network check, 1 starts USB polling, 2 then 4 then 25013
				// open the camera link, and 501/502/504/505 report the connection's outcome.
				switch (msg.what) {
				case 0:
					Logger.info(tag, "--START_ENV_CHECK--");
					// Only this first check may open the Wi-Fi dialog; message-6 retries pass
					// false.
					checkNetworkEnv(true);
					break;

				case 6:
					Logger.info(tag, "--START_ENV_CHECK_REPEATLY--");
					networkCheckIcon.setVisibility(View.VISIBLE);
					checkNetworkEnv(false);
					break;

				case 1:
					Logger.info(tag, "--NETWORK_ENV_CHECK_SUCCESS--");
					// Stops the repeating check before USB polling so message 6 no longer reruns
					// checkNetworkEnv.
					cancelEnvCheckTimer();
					networkCheckIcon.setVisibility(View.VISIBLE);
					searchUsbAccessory();
					break;

				case 2:
					Logger.info(tag, "--USB_CONNECTION_CHECK_SUCCESS--");
					// Setting usbConnected makes the polling task cancel itself on its next tick.
					DeviceSetupHelper.getInstance().markUsbConnected();
					usbConnected = true;
					sendEmptyMessage(4);
					break;

				case 3:
					Logger.info(tag, "--USB_CONNECTION_CHECK_TIMEOUT--");
					break;

				case 5:
					Logger.info(tag, "--GET_USB_CONNECT_RIGHT--");
					cancelUsbConnectTimer();
					break;

				case 501:
					Logger.debug(tag + "usbCommunicateHandler",
							"USB connection create success");
					usbCheckIcon.setVisibility(View.VISIBLE);
					usbConnected = true;
					cancelUsbConnectTimer();
					// The continue button stays hidden from initViews until a connection is
					// created.
					continueButton.setVisibility(View.VISIBLE);
					break;

				case 502:
					Logger.debug(tag + "usbCommunicateHandler",
							"USB connection create failed");
					cancelUsbConnectTimer();
					break;
				case 4:
					Logger.info(tag, "--REQUIRE_USB_CONNECT_RIGHT--");
					sendEmptyMessage(25013);
					break;

				case 25013:
					Logger.info(tag, "--START_CONNECT_CAMERA_BY_USB--");
					// Passes this handler as the target for the connection attempt.
					DeviceSetupHelper.getInstance().connectCameraByUsb(this);
					break;

				case 504:
					Logger.debug(tag + "usbCommunicateHandler", "USB_ACCESSORY_DETACHED");
					Logger.debug(
							tag,
							"USB非正常拔出"
							);
					// Clearing the flag lets a later network pass restart accessory polling;
					// disconnect errors are only logged so the handler keeps running.
					usbConnected = false;
					cancelUsbConnectTimer();
					try {
						DeviceSetupHelper.getInstance().disconnectUsb();
					} catch (Exception e ) {
						e.printStackTrace();
						Logger.error(tag, e.getMessage() + "");
					}
					break;
					
				case 505:
					Logger.info(tag, "--USB_ACCESSORY_USER_REFUSE--");
					
					showToast("USB_ACCESSORY_USER_REFUSE");
					cancelUsbConnectTimer();
					
					
					break;

				default:
					break;
				}
			}
		};
	}
	
	private void registerUsbHandler() {
		createEnvCheckHandler();
		DeviceSetupHelper.getInstance().setUsbHandler(envCheckHandler);
		
	}
	
	private void showConnectWifiDialog()
	{
		// The dialog is built once and reused; later calls only re-show it when hidden, so
		// repeated checks do not stack dialogs.
		if (connectWifiDialog == null)
		{
			connectWifiDialog = dialogHelper.showDialog(
					this.getActivity(),
					this.getResources().getString(R.string.connect_wifi_dia_title),
					this.getResources().getString(R.string.connect_wifi_dia_content),
					this.getResources().getString(R.string.OK), "",
					new WifiDialogCallback(1), true);
		}
		else if (!connectWifiDialog.isShowing())
		{
			connectWifiDialog.show();
		}
	}

	// mode 1: recheck the wifi, 2: open the wifi settings, 3: reset the USB connection
	private class WifiDialogCallback implements DialogHelper.DialogListener {
		private int mode;

		public WifiDialogCallback(int mode)
		{
			this.mode = mode;
		}
		
		@Override
		public void onCancel() {
		}

		/**
		 * Modes are tested independently, so a value other than 1, 2 or 3 does nothing.
		 */
		@Override
		public void onOk() {
			if (mode == 1)
			{
				scheduleEnvCheck();
			}
			if (mode == 2)
			{
				openWifiSettings();
			}
			// Resets the USB side and restarts from the network check; registerUsbHandler replaces
			// envCheckHandler, so message 0 goes to the new handler already given to
			// DeviceSetupHelper.
			if (mode == 3) {
				usbConnected = false;
				cancelAccessorySearch();
				try {
					DeviceSetupHelper.getInstance().disconnectUsb();
					registerUsbHandler();
				} catch (Exception e) {
					e.printStackTrace();
					Logger.error(tag, e.getMessage() + "");
				}
				
				envCheckHandler.sendEmptyMessage(0);
			}
		}
		
	}

	@Override
	protected void initData(Bundle bundle)
	{
		this.setTitle(R.string.title_keep_1);

	}

	public void cancelAccessorySearch()
	{
		if(accessorySearchTimer != null) {
			accessorySearchTimer.cancel();
		}
		accessorySearchTimer = null;
	}

	@Override
	protected void initViews()
	{
		continueButton = (TextView)findViewById(R.id.btn_keep_continu);
		continueButton.setVisibility(View.GONE);
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Copies the static mode chosen by checkNetworkEnv into the next screen before
				// opening it.
				AddKeep4Fragment.wifiSecurityMode = connectMode;  
				startFragment(AddKeep4Fragment.newInstance(), false);
			}
		});
		
		step1Text = (TextView)findViewById(R.id.txt_step_1);
		step2Text = (TextView)findViewById(R.id.txt_step_2);
		
		networkCheckIcon = (ImageView)findViewById(R.id.img_check_1);
		usbCheckIcon = (ImageView)findViewById(R.id.img_check_2);
	}

	public void cancelUsbConnectTimer()
	{
		if(usbConnectTimer != null)
		{
			usbConnectTimer.cancel();
		}
		usbConnectTimer = null;
	}

	protected void checkNetworkEnv(boolean shouldPopupDialog)
	{
		if (com.cydedex.support.util.CommonUtils.isWifiConnected(getActivity()))
		{
			wifiSsid = CountryCodes.getCurrentWifiSsid(getActivity());
			// A connected network that CountryCodes rejects only gets a toast and no message 1, so
			// a running message-6 timer keeps retrying.
			if (CountryCodes.isNotWifiNetwork(wifiSsid, getActivity()))
			{
				Toast.makeText(getContext(), "change to wifi pls", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Logger.debug(tag, "getWIFIKeyMgmt:" + CountryCodes.getWifiKeyMgmt(wifiSsid, getActivity()));
					// For example, key management "1" gives mode 4; any other value, or an
					// exception such as a null result failing on equals, leaves 5.
					if (CountryCodes.getWifiKeyMgmt(wifiSsid, getActivity()).equals("1"))
					{
						connectMode = 4;
					}else{
						connectMode = 5 ;	
					}
				} catch (Exception e) {
					Logger.debug(tag, "checkNetworkEnv exception: " + e.getMessage());
					connectMode = 5 ;
				}
				envCheckHandler.sendEmptyMessage(1);
			}
		} else if (shouldPopupDialog) {
			showConnectWifiDialog();
		}
	}

	protected void searchUsbAccessory()
	{
		Logger.info(tag, "searchUSBAccessory");
		cancelAccessorySearch();
		accessorySearchTimer = new Timer();
		// Starts at once and ticks every 1 s on a Timer thread, posting message 2 on each tick the
		// accessory is found while usbConnected is false; once the flag is set it cancels only its
		// own task, leaving the Timer to cancelAccessorySearch.
		accessorySearchTimer.schedule(new TimerTask()
		{
			@Override
			public void run() {
				Logger.info(tag, "isAccessoryFound:" + usbConnected);
				if (!usbConnected){
					if(DeviceSetupHelper.getInstance().isUsbAccessoryFound()) {
						Logger.info(tag, "USB_CONNECTION_CHECK_SUCCESS:");
						envCheckHandler.sendEmptyMessage(2);
					}
				} else {
					cancel();
				}
			}
		}, 0, 1000);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		return inflater.inflate(R.layout.devadd_fragment_add_keep_3, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		cancelEnvCheckTimer();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Installs a fresh handler on each resume so DeviceSetupHelper's callbacks reach this
		// instance.
		refuseMessages = false;
		registerUsbHandler();
		
		if (null == envCheckHandler) {
			Logger.debug("--env_Check_Handler-null-");
			createEnvCheckHandler();
		}
		
		// The check chain restarts only while USB is not connected; resuming after a connection
		// keeps the current state.
		if ( usbConnected == false && null != envCheckHandler) {
			Logger.debug("--env_Check_Handler-null-1");
			envCheckHandler.sendEmptyMessage(0);
		} else if (null == envCheckHandler) {
			Logger.debug("--env_Check_Handler-null-2");
		}
			
		super.onResume();
	}
}
