/*
 * Collects the Wi-Fi password for the camera's network and hands the password, the unquoted SSID
 * and the security mode to UsbInstallFragment through its static fields. On resume it also
 * installs messageHandler as DeviceSetupHelper's USB handler. That handler runs a request/answer
 * sequence over USB: start communication, send Wi-Fi settings, poll network state until it reaches
 * 6, fetch registration info, then either reload the owner's camera map or fetch device info.
 * Answers are kept in public static fields shared across screens. A full device-info answer ends
 * the sequence by posting 504 to itself, which builds an Isc3Device and adds it to the current
 * user.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.common.usb.DeviceSetupHelper;
import com.cydedex.common.usb.UsbCommands;
import com.cydedex.common.usb.UsbResponse;
import com.cydedex.common.usb.UsbResponseFields;
import com.cydedex.common.usb.UsbResponseParser;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.user.Isc3Device;
import com.cydedex.user.ModeCamera;
import com.cydedex.util.AppState;
import com.cydedex.util.DialogHelper;
import com.cydedex.util.InstallContext;
import com.cydedex.support.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AddKeep4Fragment extends BaseFragment {
	private TextView continueButton;
    private EditText wifiPasswordInput;
	private TextView ssidText;
	/**
	 * Last camera built by the 504 branch.
	 */
	private static Isc3Device pendingCamera;

	public static String wifiPassword;
	public static String cameraMac;
	public static String cameraFirmwareVersion;
	public static String cameraHardwareVersion;
	public static String cameraProductModel;
	public static String cameraProductType;
	public static String cameraIp;
	public static String cameraRegisterCode;
	public static String cameraRegisterSecret;
	public static String startCommSecret;
	/**
	 * Written by AddKeep3Fragment (4 or 5) before this screen opens; set to 0 here when the
	 * password is empty, and read when building the Wi-Fi command.
	 */
	public static int wifiSecurityMode = 5;

	public static AddKeep4Fragment newInstance()
	{
		return new AddKeep4Fragment();
	}
	
	private static String tag = "AddKeep_3_Fragment";
	
	private DialogHelper dialogHelper = new DialogHelper();

	
	/**
	 * Set only after a full device-info answer; it turns 504 from an unexpected unplug into the
	 * step that saves the camera, and silences the 510/511 failure logs.
	 */
	private boolean usbDetachAllowed = false;
	/**
	 * Written by the handler: 0 after the user refuses permission (505), 1 after the camera is
	 * saved, 2 after a failed connection (502).
	 */
	private static int usbState;
	
	/**
	 * Handler() binds to the Looper of the thread that constructs the fragment; the Timer tasks
	 * below send requests naming this handler as the reply target.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Logger.debug(tag + "fx", "handler sentWiFiInfo, msg.waht=" + msg.what);
			switch (msg.what) {
				case 501:
					Logger.debug(tag + "usbCommunicateHandler",
							"USB connection create success");

					// A newly created link starts the protocol with a start-communication request.
					DeviceSetupHelper.getInstance().sendUsbData(
							UsbCommands.startCommunicationRequest(), this);
					break;
				case 509:
					Logger.debug(tag + "usbCommunicateHandler",
							"receive usb data");
					// Raw bytes are parsed and flattened to a field map; a null parse or map drops
					// the message.
					UsbResponse response1 = UsbResponseParser.parse((byte[]) msg.obj);
					if(response1 != null) {
						Map<String, Object> fields_1 = UsbResponseFields.toMap(response1);
						if (fields_1 != null) {
							int operaNum = response1.getOperation();
							Logger.debug(tag + "usbCommunicateHandler", "operaNum==>>" + operaNum);
							// Dispatches on the answer's operation code, and each step sends the
							// next request.
							switch (operaNum) {
							// network state answer
							case 6:
								if (fields_1.containsKey(UsbResponseFields.KEY_NETWORK_STATE)) {
									int result_6 = (Integer)fields_1.get(UsbResponseFields.KEY_NETWORK_STATE);
									Logger.debug(tag, "result_6===>>" + result_6);
									// The text is only logged: states 1-3 share one string, 5-6
									// another, and any other value leaves it empty.
									String result_6_str = "";

									switch (result_6) {
										case 1:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
											break;
										case 2:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
											break;
										case 3:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
											break;
										case 4:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_3);
											break;
										case 5:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_4);
											break;
										case 6:
											result_6_str = getString(R.string.isc3_installation_input_wifi_connecting_info_4);
											break;
										default:
											break;
									}
									Logger.debug(tag,
											"receive network state answer:" + result_6 + "  " + result_6_str
									);

									// Example: state 4 schedules another network-state request in
									// 500 ms, while state 6 or above moves on to register info.
									// Each one-shot Timer cancels itself inside its task so its
									// thread ends.
									if (result_6 < 6) {
										Timer timer = new Timer();
										timer.schedule(
												new TimerTask() {
													@Override
													public void run() {
														timer.cancel();
														DeviceSetupHelper.getInstance().sendUsbData(
																UsbCommands.networkStateRequest(), messageHandler);
													}
												}, 500);
									} else {
										Logger.debug(tag, "start request register info request");
										DeviceSetupHelper.getInstance().sendUsbData(
												UsbCommands.registerInfoRequest(), messageHandler);
									}
								} else {
									Logger.debug(tag, "cannot decode answer");
								}
								break;
							// set wifi answer
							case 4:
								if (fields_1.containsKey(UsbResponseFields.KEY_SET_WIFI_RESULT)) {
									int result_1 = (Integer)fields_1
											.get(UsbResponseFields.KEY_SET_WIFI_RESULT);
									// Result 0 means the Wi-Fi settings were accepted and the
									// first network-state poll follows after 200 ms; any other
									// result only logs, and the sequence sends nothing further.
									if (result_1 == 0) {
										Logger.warn(tag,
												"receive setWifi answer:" + result_1
										);
										Timer timer = new Timer();
										timer.schedule(
												new TimerTask() {
													@Override
													public void run() {
														timer.cancel();
														DeviceSetupHelper.getInstance().sendUsbData(
																UsbCommands.networkStateRequest(), messageHandler);
													}
												}, 200);
										Logger.debug(tag, "send network state request");
									} else {
										Logger.debug(tag + "usbCommunicateHandler",
												"set static ip receive failed" );
									}
								}
								break;
							// start communication answer
							case 2:
								if (fields_1
										.containsKey(UsbResponseFields.KEY_START_COMM_RESULT)) {
									int result = (Integer)fields_1
											.get(UsbResponseFields.KEY_START_COMM_RESULT);
									// On acceptance the Wi-Fi command is built from
									// startCommSecret (the SSID stored by the continue button),
									// the password and the security mode; a refusal is routed to
									// the 502 branch.
									if (result == 0) {
										Logger.debug(tag,
												"receive startCommunication answer:" + result
										);
										byte[] getMacByte = UsbCommands.wifiCommand(
												startCommSecret, wifiPassword, wifiSecurityMode);
										DeviceSetupHelper.getInstance().sendUsbData(
												getMacByte, this);
									} else {
										Logger.debug(tag + "usbCommunicateHandler",
												"isc3 refuse communication");
										Message msg2 = new Message();
										msg2.what = 502;
										messageHandler.sendMessage(msg2);
									}
								}
								break;
							// 请求设备的信息
							case 12:
							    // All four version and product keys must be present, while the IP
							    // is read without a presence check; a partial answer ends the
							    // sequence without saving.
							    if(fields_1.containsKey(UsbResponseFields.KEY_FIRMWARE_VERSION) && fields_1.containsKey(UsbResponseFields.KEY_HARDWARE_VERSION) && fields_1.containsKey(UsbResponseFields.KEY_PRODUCT_MODEL) && fields_1.containsKey(UsbResponseFields.KEY_PRODUCT_TYPE)) {
								cameraFirmwareVersion = (String) fields_1.get(UsbResponseFields.KEY_FIRMWARE_VERSION);
								cameraHardwareVersion = (String) fields_1.get(UsbResponseFields.KEY_HARDWARE_VERSION);
								cameraProductModel = (String) fields_1.get(UsbResponseFields.KEY_PRODUCT_MODEL);
								cameraProductType = (String) fields_1.get(UsbResponseFields.KEY_PRODUCT_TYPE);
								cameraIp = (String) fields_1.get(UsbResponseFields.KEY_CAMERA_IP)	;		
								Logger.error(tag, "camera_firmwareVersion=" + cameraFirmwareVersion);
								Logger.error(tag, "camera_hardwareVersion=" + cameraHardwareVersion);
								Logger.error(tag, "camera_productModel=" + cameraProductModel);
								Logger.error(tag, "camera_productType=" + cameraProductType);
								Logger.error(tag, "camera_ip=" + cameraIp);
					
								Logger.debug(tag, "start cloud register");
								// Allowing the detach before posting 504 makes that branch save
								// the camera instead of treating it as an unplug.
								usbDetachAllowed = true;
								messageHandler.sendEmptyMessage(504);
							   }
								break;
							// register info answer
							case 8:
								Logger.debug(tag,
										"receive register info answer:");
								// All three keys are required; otherwise nothing further is sent.
								if (fields_1.containsKey(UsbResponseFields.KEY_CAMERA_MAC) &&
										fields_1.containsKey(UsbResponseFields.KEY_REGISTER_CODE) &&
											fields_1.containsKey(UsbResponseFields.KEY_REGISTER_TOKEN))
								{
									cameraMac = (String) fields_1.get(UsbResponseFields.KEY_CAMERA_MAC);
									cameraRegisterCode = (String) fields_1.get(UsbResponseFields.KEY_REGISTER_CODE);
									cameraRegisterSecret = (String) fields_1.get(UsbResponseFields.KEY_REGISTER_TOKEN);
									
									// A MAC already in the user's camera map only becomes the
									// current camera; a new MAC goes through the device-info
									// request (operation 12), the only path that reaches the
									// saving branch.
									if(isCameraOwnedByUser(cameraMac))
									{
										InstallContext.currentCameraMac = cameraMac;
										//加载当前camera mac对应的camera model
										InstallContext.loadCameraMap(getActivity());
									}else{
										DeviceSetupHelper.getInstance().sendUsbData(
												UsbCommands.cameraInfoRequest(), messageHandler);
										Logger.debug(tag, "send the request of camera info");
									}
						
								}
								break;
							default:
								break;
							}
						}
					}
					break;

				case 510:
					// Failures after the intended detach are expected, so they are not logged.
					if (!usbDetachAllowed) {
						Logger.debug(tag, "usb receive data failed");
					}
					break;

				case 511:
					if (!usbDetachAllowed) {
						Logger.debug(tag, "usb send data failed");
					}
					break;

				case 505:
					Logger.info(tag, "user refuse to give the USB connection permission.");
					usbState = 0;
					break;
									
				case 504:
					Logger.debug(tag + "usbCommunicateHandler", "USB_ACCESSORY_DETACHED");
						
					if(usbDetachAllowed)
					{
						Logger.debug(tag, "usb is allowed to detach");
						// Closes the link first, then assembles the camera from the static fields
						// filled by operations 8 and 12 and appends it to the current user's list.
						DeviceSetupHelper.getInstance().disconnectUsb();
						
						pendingCamera = new Isc3Device();
						pendingCamera.setCameraMac(cameraMac);
						pendingCamera.setFirmwareVersion(cameraFirmwareVersion);
						pendingCamera.setHardwareVersion(cameraHardwareVersion);
						pendingCamera.setProductModel(cameraProductModel, tag);
						pendingCamera.setProductType(cameraProductType);
						pendingCamera.setRegisterCode(cameraRegisterCode);
						pendingCamera.setIp(cameraIp);
						pendingCamera.setRegisterToken(cameraRegisterSecret);
						pendingCamera.setDeviceType(2);
						InstallContext.currentCameraMac = cameraMac;
						AppState.getCurrentUser(tag).getIsc3s().add(pendingCamera);
						// The map is reloaded after the add and stored in InstallContext.cameras.
						InstallContext.cameras = InstallContext.loadCameraMap(getActivity());
						Logger.debug(tag, "current camera_mac = " + cameraMac + ", current firmwareVersion=" + cameraFirmwareVersion );
						
						usbState = 1;

					}else{
						Logger.debug( tag,"USB非正常拔出" );
						// Disconnect errors are logged and swallowed so the handler keeps running.
						try {
							DeviceSetupHelper.getInstance().disconnectUsb();
						} catch (Exception e) {
							e.printStackTrace();
							Logger.error(tag, e.getMessage() + "");
						}
					}
					break;
				case 25113:
					DeviceSetupHelper.getInstance().connectCameraByUsb(this);
					break;

				case 502:
					Logger.debug(tag + "usbCommunicateHandler", "USB connection create failed");
					try {
						Toast.makeText(getActivity(), "create connection failed", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.error(tag, e.getMessage() + "");
					}
					usbState = 2;
					
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Returns true only when the map in InstallContext.cameras, read after the load call, is
	 * non-empty and contains the MAC; a null or empty map gives false.
	 */
	private boolean isCameraOwnedByUser(String mac)
	{
		//加载当前camera mac对应的camera model
				InstallContext.loadCameraMap(getActivity());
				HashMap<String, ModeCamera> cameraModels2 = InstallContext.cameras;
				if(cameraModels2 != null && cameraModels2.size() > 0)
				{
					if(InstallContext.cameras.containsKey(mac))
					{
						Logger.debug(tag+"isBelongToCurrentUser", "yes");
						return true;
					}
				}
				Logger.debug(tag+"isBelongToCurrentUser", "no");
				return false;
	}

	@Override
	protected void initData(Bundle bundle) {
		setTitle(R.string.title_keep_1);
	}

	@Override
	protected void initViews() {
		continueButton = (TextView) findViewById(R.id.btn_keep_continu);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A password that is empty after trimming sets security mode 0; a non-empty one
				// keeps the mode passed from AddKeep3Fragment.
				wifiPassword = wifiPasswordInput.getText().toString().trim();
				if (wifiPassword.equals(""))
				{
					wifiSecurityMode = 0;
				}
				UsbInstallFragment.wifiPassword = wifiPassword;
				String SSID = CommonUtils.getWifiInfo(getContext()).getSSID();
				// WifiInfo.getSSID() wraps UTF-8 names in double quotes; for example "Home",
				// quotes included, becomes Home, and unquoted values pass through unchanged.
				if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
					SSID = SSID.substring(1, SSID.length() - 1);
				}
				UsbInstallFragment.wifiSsid = SSID;
				// The bare SSID doubles as startCommSecret, which the start-communication branch
				// uses to build the Wi-Fi command.
				startCommSecret = SSID;
				UsbInstallFragment.wifiEncryptType = wifiSecurityMode;
				startFragment(new UsbInstallFragment(), false);
			}
		});

				
		// The prompt shows the SSID exactly as the platform returns it, including any quotes.
		String tipText = String.format(getResources().getString(R.string.isc5_installation_enter_wifi_pwd), CommonUtils.getWifiInfo(getContext()).getSSID());
		wifiPasswordInput = (EditText) findViewById(R.id.et_fragment4_10b_input_wifi_pwd);
		ssidText = (TextView) findViewById(R.id.tv_fragment4_10b_input_wifi_ssid);
		ssidText.setText(tipText);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.devadd_fragment_add_keep_4, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registers messageHandler with DeviceSetupHelper on every resume.
		DeviceSetupHelper.getInstance().setUsbHandler(messageHandler);
	}

}
