/*
 * Base class for the pages of an add-device flow. Each page rebuilds the shared AddDeviceStatus
 * from its "status_info" argument in onCreate, changes it as the user moves on, and passes that
 * same object to the next page's factory. Once the activity exists, swipe-back and the default
 * back handling are turned off, so the only way to leave is through the quit confirmation. Helpers
 * end the flow in one of two ways: they put the added devices into the activity result, or they
 * finish the activity, first opening cloud subscription for devices that qualify. isApWifi and
 * checkBeforeSubmit guard steps that need the phone to be on a device's configuration access
 * point.
 */
package com.cydedex.ui.devadd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

import java.io.Serializable;
import java.util.List;

public abstract class AddDeviceFragment2 extends BaseFragment {

	/**
	 * Flow state that moves between pages as a serialized argument. addType holds one of the
	 * ADD_TYPE_ values and errorCode holds one of the ERR_ values. The isX helpers cover only the
	 * first four add types.
	 */
	public static class AddDeviceStatus implements Serializable, Cloneable {
		
		public static final int	ADD_TYPE_INVALID		= -1;
		public static final int	ADD_TYPE_WIRELESS		= 0;
		public static final int	ADD_TYPE_SMART_KIT		= 1;
		public static final int	ADD_TYPE_ACCESSORY		= 2;
		public static final int	ADD_TYPE_EZLINK			= 3;
		public static final int	ADD_TYPE_QRCODE			= 4;
		public static final int	ADD_TYPE_BLUETOOTH		= 5;
		
		public static final int ERR_NULL				= 0;
		public static final int ERR_WIFI_FAIL			= 1;
		public static final int ERR_DEV_EMPTY			= 2;
		public static final int ERR_ACC_EMPTY			= 3;
		
		/**
		 * Bit values for kit_type_bit, combined with OR, so a kit with both wireless and wired
		 * parts holds 3.
		 */
		public static final int KIT_TYPE_BIT_WIRELESS	= 1;
		public static final int KIT_TYPE_BIT_WIRED		= 2;
		
		private static final long serialVersionUID = 1L;
		
		public int wifiTryTimes = 0;
		public int addType;
		public int errorCode = ERR_NULL;

		
		public boolean isZink				= false;
		public boolean isAddBeam			= false;
		/**
		 * The count pages overwrite this with the number the user picked before they open Wi-Fi
		 * configuration; it stays 1 until then.
		 */
		public int totalDeviceCount 		= 1;
		public int wirelessDeviceCount 		= 1;
		public int oldDeviceChannel 		= 0;
		public int devType 					= -1;
		public String devId 				= null;
		public String hub_dev_pic_url		= "";
		public String hub_dev_time_zone		= "";
		public List<DeviceItem> addDevices	= null;
		public List<DeviceItem> repeaterList = null;
		public boolean isOperationFromDevSet = false;		// 如果是从设备设置中绑定或修改WIFI，则该项为true
		public boolean is_new_platform_dev 	= true;
		public int is_support_5G 			= 0;
		public String product_url 			= null;		// 支付时产品的详细页面地址
		public int add_mode					= -1;
		public int brightness				= -1;
		public int distance					= -1;
		public int kit_type_bit				= 0;		// kit_type 各bit位的意义
		public boolean free_cloud_service	= false;
		public String adding_token			= "";		// 添加设置token

		public AddDeviceStatus(int type) {
			this.addType	= type;
		}
		
		public boolean isWireless() {
			return addType == ADD_TYPE_WIRELESS;
		}
		
		public boolean isSmartKit() {
			return addType == ADD_TYPE_SMART_KIT;
		}
		
		public boolean isAccessory() {
			return addType == ADD_TYPE_ACCESSORY;
		}
		
		public boolean isEzlink() {
			return addType == ADD_TYPE_EZLINK;
		}
	}
	
	/**
	 * Reads the current SSID and drops its first and last characters, which are the double quotes
	 * Android puts around a UTF-8 SSID. It then checks, ignoring case, whether the rest contains
	 * either AP fragment. With no Wi-Fi info the result is false. Example: "ZMD_SAP_1" in quotes
	 * becomes ZMD_SAP_1, which lowercases to contain zmd_sap, so the result is true.
	 */
	public static boolean isApWifi() {		// 是否为配置WIFI的AP模式
		WifiInfo info		= CommonUtils.getWifiInfo(CydedexApp.getAppContext());
		String wifi 		= info!= null? info.getSSID() : null;
		if (wifi!= null && !TextUtils.isEmpty(wifi)) wifi = wifi.substring(1, wifi.length() - 1);
		boolean bAPMode 	= wifi!= null && (wifi.toLowerCase().contains("zmd_sap") || wifi.toLowerCase().contains("ap_zmd"));
		return bAPMode;
	}
	
	protected AddDeviceStatus returnStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every subclass reads returnStatus after this point, so a subclass that overrides
		// onCreate must call super first, as ContinueAddFragment does.
		returnStatus = (AddDeviceStatus) serializeFromArguments("status_info");
	}

	/** The page with the flow's status as its "status_info" argument, which onCreate reads. */
	protected static <T extends BaseFragment> T withStatus(T fragment, AddDeviceStatus status) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("status_info", status);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onActivityCreated(Bundle extra) {
		super.onActivityCreated(extra);

        // Swipe-back is turned off on the hosting activity so that a gesture cannot skip the quit
        // confirmation that onBackPressed shows.
        FragmentActivity activity = getActivity();
        if (activity instanceof SwipeBackActivity) {
        	((SwipeBackActivity) activity).setSwipeBackEnable(false);
        }

        setBackEnabled(false);
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press, so the page closes only if the user confirms in
		// showQuitDialog.
		showQuitDialog();
		return true;
	}
	
	protected void showWifiSwitchTip(boolean bSwitch) {
		DialogUtil.showMessageDialog(getContext(), R.string.dlg_adddev_check_open_wifi_switch, R.string.ok, true, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Stores the list in the status and sets RESULT_OK with the add type and the devices. A null
	 * list returns without setting any result. The cast below requires the list object to be
	 * Serializable.
	 */
	protected void returnAddedDevices(List<DeviceItem> devList) {
		if (devList == null) {
			return;
		}
		
		returnStatus.addDevices = devList;
		
		Intent intent = new Intent();
		intent.putExtra("add_dev_type", returnStatus.addType);
		intent.putExtra("devices", (Serializable) returnStatus.addDevices);
		
		setActivityResult(Activity.RESULT_OK, intent);
	}
	
	protected void showQuitDialog() {
		DialogUtil.showConfirmDialog(getContext(), R.string.dlg_adddev_quit_cfm_title, R.string.dlg_adddev_quit_cfm_content, 
				R.string.cancel, R.string.quit, true, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The positive button is Quit, which finishes the whole activity and abandons the
				// flow; Cancel only closes the dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					dialog.dismiss();
					getActivity().finish();
				}
				else {
					dialog.dismiss();
				}
			}
		});
	}
	
	protected void finishActivity() {
		getActivity().finish();
	}
	
	/**
	 * Joins the physical_id of each device that has support_cvr 1 and if_cvr 0, separated by "-".
	 * Example: with ids A, B and C where only A and C qualify, the result is "A-C", which is
	 * passed to cloud subscription. The activity finishes in every case, including a null or empty
	 * list.
	 */
	protected void handleCvrDevices(List<DeviceItem> devices) {
		if (!CommonUtils.isEmpty(devices)) {
			StringBuilder builder = new StringBuilder();
			
			for	(DeviceItem device : devices) {
				if (device.support_cvr == 1 && device.if_cvr == 0) {
					builder.append(device.physical_id);
					builder.append("-");
				}
			}
			
			if (builder.length() > 0) {
				// Removes the "-" that was appended after the last id.
				builder.deleteCharAt(builder.length() - 1);
				CloudSubscribeNavigator.openCloudSubscribe(getContext(), builder.toString());
			}
		}
		
		getActivity().finish();
	}

	/** Before Wi-Fi settings go to a device's access point: the phone must be on it, else a tip. */
	protected boolean checkBeforeSubmit() {
		if (isApWifi()) return true;
		DialogUtil.showMessageDialog(getContext(), R.string.dlg_adddev_connect_device_ap, R.string.ok, null);
		return false;
	}
}
