/*
 * Runs a camera's setup over USB, then adds the camera to the current user's device list. The USB
 * handler drives a fixed request/reply chain in which each reply triggers the next request. The
 * chain goes start communication, then Wi-Fi settings, then network-state polling, then register
 * info and a cloud addDevice call. A version-info reply instead builds an Isc3Device in the static
 * fields and hands off to the cloud handler, which updates AppState and InstallContext as cloud
 * results arrive. isPageActive, set by the lifecycle callbacks, gates both handlers, and the
 * camera data lives in static fields shared by every instance.
 */
package com.cydedex.ui.devadd;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.core.cloud.CloudSession;
import com.cydedex.user.IpuInfo;
import com.cydedex.user.Isc3Device;
import com.cydedex.common.usb.DeviceSetupHelper;
import com.cydedex.common.usb.UsbCommands;
import com.cydedex.common.usb.UsbResponse;
import com.cydedex.common.usb.UsbResponseFields;
import com.cydedex.common.usb.UsbResponseParser;
import com.cydedex.util.AppState;
import com.cydedex.util.DialogHelper;
import com.cydedex.util.InstallContext;
import com.cydedex.support.util.Logger;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * USB传输方式
 */
public class UsbInstallFragment extends BaseFragment
{

	/**
	 * 为 true 时 USB 消息一律拒绝处理
	 */
	private static boolean isRefusingMessages;

	/**
	 * Filled from camera replies (operation 8 and 12). Being static, they outlive this fragment
	 * and are shared by all instances until overwritten.
	 */
	public static String cameraMac;
	public static String registerCode;
	public static String registerToken;
	public static String firmwareVersion;
	public static String hardwareVersion;
	public static String productType;
	public static String productModel;
	public static String cameraIp;

	private View rootView;

	/**
	 * 用户活动指示标志
	 */
	private boolean isPageActive = false;

	private Dialog wifiDialog = null;
	private Dialog networkDialog = null;
	private Dialog tipsDialog = null;
	private Dialog errorDialog = null;
	private Dialog confirmDialog = null;
	private Dialog progressDialog = null;
	private Dialog cancelDialog = null;

	private DialogHelper usbSession = new DialogHelper();

	private CloudSession networkConfig = null;
	private InstallState installState = new InstallState();
	public static Isc3Device isc3Device;
	/*
	 * 是否是正在向云注册摄像头
	 */
	private boolean cloudRegistering = false;

	/**
	 * 是否忽略usb拔出事件
	 */
	private boolean ignoreUnplugMessage = false;

	private TextView statusText;
	private ImageView progressRotate;
	private ImageView progressIcon;
	/**
	 * Log标签
	 */
	private String logTag = "keep5";

	private TextView wifiTipsText;

	private void showWifiTip(String text)
	{
		wifiTipsText.setText(text);
	}

	/**
	 * Builds a one-element JSON array whose physical_id and device_name are both "ISA" plus the
	 * MAC. For example, mac "001122" gives
	 * [{"physical_id":"ISA001122","device_name":"ISA001122"}]. If put throws, the array stays
	 * empty and "[]" is returned.
	 */
	private String buildRegisterJson(String camera_mac)
	{
		String deviceName = "ISA" + camera_mac;
		JSONArray jsonArray = new JSONArray();
		try
		{
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("physical_id", deviceName);
			jsonObject.put("device_name", deviceName);

			jsonArray.put(jsonObject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	/******************************************* init usb **********************************/
	public static String wifiSsid = "";
	/**
	 * wifiSsid, wifiPassword and wifiEncryptType are read only when the start-communication reply
	 * arrives, so callers must set them before then. The SSID is trimmed there and the password is
	 * sent unchanged.
	 */
	public static String wifiPassword = "";
	/**
	 * wifi加密方式
	 */
	protected static int wifiEncryptType = 0;

	/**
	 * Bound to the Looper of the thread that creates the fragment. Message 509 carries raw USB
	 * bytes, and each parsed reply's operation number selects the next request to send.
	 */
	private Handler usbHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Logger.info(logTag + "usbCommunicateHandler", "recive message, msg.waht=" + msg.what);
			// Once set, every message is dropped, including the 501 that starts the chain.
			if (isRefusingMessages)
			{
				Logger.info(logTag + "usbCommunicateHandler", "refuse this message");
				return;
			}
			switch (msg.what)
			{
			case 509:
				Logger.info(logTag + "usbCommunicateHandler", "receive usb data");
				byte[] dataBytes = (byte[]) msg.obj;

				// Bytes that don't parse, or a response that yields no field map, are ignored with
				// no tip shown.
				UsbResponse usbResponse = UsbResponseParser.parse(dataBytes);
				if (null != usbResponse)
				{
					Map<String, Object> usbResponseMap = UsbResponseFields.toMap(usbResponse);
					if (null != usbResponseMap)
					{
						int operaNum = usbResponse.getOperation();
						Logger.info(logTag + "usbCommunicateHandler", "operaNum==>>" + operaNum);
						switch (operaNum)
						{
						case 2:
							// 建立通信请求应答
							if (usbResponseMap.containsKey(UsbResponseFields.KEY_START_COMM_RESULT))
							{
								int startCommunicationResult = (Integer) (usbResponseMap.get(UsbResponseFields.KEY_START_COMM_RESULT));
								// Zero means the camera accepted communication, so the Wi-Fi
								// settings go next and the reply is routed back to this same
								// handler.
								if (startCommunicationResult == 0)
								{
									showWifiTip(getResources().getString(R.string.isc3_installation_input_wifi_connecting_info_0)
												+ startCommunicationResult);

									Logger.info(logTag, "receive startCommunication answer:" + startCommunicationResult);
									Logger.info(logTag, "wifiEncyrptType:" + wifiEncryptType);
									byte[] data = UsbCommands.wifiCommand(wifiSsid.trim(), wifiPassword, wifiEncryptType);
									DeviceSetupHelper.getInstance().sendUsbData(data, this);
									// 发送网络配置信息

									showWifiTip(getResources().getString(R.string.isc3_installation_input_wifi_connecting_info_1));
								}
								else
								{
									Logger.info(logTag + "usbCommunicateHandler", "isc3 refuse communication");
									// A refusal is reposted as 502, which only logs, so the chain
									// stops here.
									Message msg02 = new Message();
									msg02.what = 502;
									usbHandler.sendMessage(msg02);
								}
							}
							else
							{
								showWifiTip(getString(R.string.isc3_installation_input_wifi_exception_msg) + " (02)");
							}
							break;
						// Replies to the Wi-Fi command. Success schedules the first network-state
						// request 200 ms later, and failure shows the "(04)" code. If the result
						// key is missing, nothing happens.
						case 4:
							// 设置固定ip应答
							if (usbResponseMap.containsKey(UsbResponseFields.KEY_SET_WIFI_RESULT))
							{
								int result_set_wifi = (Integer) usbResponseMap.get(UsbResponseFields.KEY_SET_WIFI_RESULT);
								if (result_set_wifi == 0)
								{
									showWifiTip(getResources().getString(R.string.isc3_installation_input_wifi_connecting_info_1));

									Logger.verbose(logTag, "receive setWifi answer:" + result_set_wifi);
									Timer sendRDRTimer = new Timer();
									sendRDRTimer.schedule(new TimerTask()
									{
										@Override
										public void run()
										{
											// Cancelling the one-shot Timer inside run ends its
											// thread. The request itself is sent from that Timer
											// thread, not from the handler's.
											sendRDRTimer.cancel();
											byte[] data = UsbCommands.networkStateRequest();
											DeviceSetupHelper.getInstance().sendUsbData(data, usbHandler);
										}
									}, 200);

									showWifiTip(getResources().getString(R.string.isc3_installation_input_wifi_connecting_info_1));

									Logger.info(logTag, "send network state request");
								}
								else
								{
									showWifiTip(getString(R.string.isc3_installation_input_wifi_exception_msg) + " (04)");
									Logger.info(logTag + "usbCommunicateHandler", "set static ip receive failed");
								}
							}
							break;
						case 6:
							// While the page is inactive the reply is dropped and no further
							// request is scheduled, which ends the polling.
							if (!isPageActive) break;
							if (usbResponseMap.containsKey(UsbResponseFields.KEY_NETWORK_STATE))
							{
								int info = (Integer) usbResponseMap.get(UsbResponseFields.KEY_NETWORK_STATE);
								Logger.info(logTag, "result_6===>>" + info);
								String tips = "";
								// States 1–3 show info_2, 4 shows info_3, and 5–6 show info_4. Any
								// other value shows no tip text.
								switch (info)
								{
								case 1:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
									break;
								case 2:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
									break;
								case 3:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_2);
									break;
								case 4:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_3);
									break;
								case 5:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_4);
									break;
								case 6:
									tips = getString(R.string.isc3_installation_input_wifi_connecting_info_4);
									break;
								default:
									break;
								}

								showWifiTip(tips);
								Logger.info(logTag, "receive network state answer:" + info + "  " + tips);

								// Below 6 the camera is polled again every 500 ms. For example,
								// state 4 shows info_3 and asks again in 500 ms, while state 6 or
								// higher moves on to the register-info request.
								if (info < 6)
								{
									Timer sendRDRTimer = new Timer();
									sendRDRTimer.schedule(new TimerTask()
									{
										@Override
										public void run()
										{
											sendRDRTimer.cancel();
											byte[] data = UsbCommands.networkStateRequest();
											DeviceSetupHelper.getInstance().sendUsbData(data, usbHandler);
										}
									}, 500);
								}
								else
								{
									Logger.info(logTag, "start request register info request");
									byte[] data = UsbCommands.registerInfoRequest();
									DeviceSetupHelper.getInstance().sendUsbData(data, usbHandler);
									showWifiTip(getString(R.string.isc3_installation_input_wifi_connecting_info_4));
								}

							}
							else
							{
								showWifiTip((getString(R.string.isc3_installation_input_wifi_exception_msg) + " (06)"));
								Logger.info(logTag, "cannot decode answer");
							}
							break;
						case 8:
							Logger.info(logTag, "receive register info answer:");
							// All three keys must be present, or the reply is ignored and the
							// chain stops.
							if (usbResponseMap.containsKey(UsbResponseFields.KEY_CAMERA_MAC)
								&& usbResponseMap.containsKey(UsbResponseFields.KEY_REGISTER_TOKEN)
								&& usbResponseMap.containsKey(UsbResponseFields.KEY_REGISTER_CODE))
							{
								cameraMac = (String) usbResponseMap.get(UsbResponseFields.KEY_CAMERA_MAC);
								registerToken = (String) usbResponseMap.get(UsbResponseFields.KEY_REGISTER_TOKEN);
								registerCode = (String) usbResponseMap.get(UsbResponseFields.KEY_REGISTER_CODE);
								
								Logger.info("camera_mac:" + cameraMac);
								
								DeviceApi.addDevice(true, buildRegisterJson(cameraMac).toString(), new HttpApi.HttpResultListener()
								{
									
									@Override
									public void onHttpResult(int responseCode, JSONObject jsonObj)
									{
										Logger.info("jsonObj:" + jsonObj.toString());
										// Only on success does completeAddDevice close the host.
										// On failure a toast is shown and the flow stays where it
										// is.
										if(ResultCodes.isSuccess(responseCode))
										{
											ToastUtil.showToast("add device success!");
											completeAddDevice();
										}else
										{
											ToastUtil.showToast("add device fail");
										}

									}
								});

							}
							break;
						case 12:
							// 处理获取摄像机版本信息响应
							if (usbResponseMap.containsKey(UsbResponseFields.KEY_FIRMWARE_VERSION)
								&& usbResponseMap.containsKey(UsbResponseFields.KEY_HARDWARE_VERSION)
								&& usbResponseMap.containsKey(UsbResponseFields.KEY_PRODUCT_MODEL)
								&& usbResponseMap.containsKey(UsbResponseFields.KEY_PRODUCT_TYPE))
							{
								firmwareVersion = (String) usbResponseMap.get(UsbResponseFields.KEY_FIRMWARE_VERSION);
								hardwareVersion = (String) usbResponseMap.get(UsbResponseFields.KEY_HARDWARE_VERSION);
								productModel = (String) usbResponseMap.get(UsbResponseFields.KEY_PRODUCT_MODEL);
								productType = (String) usbResponseMap.get(UsbResponseFields.KEY_PRODUCT_TYPE);
								// The camera IP is not among the required keys, so Map.get leaves
								// cameraIp null when it is absent.
								cameraIp = (String) usbResponseMap.get(UsbResponseFields.KEY_CAMERA_IP);

								Logger.debug(logTag, "camera_firmwareVersion=" + firmwareVersion);
								Logger.debug(logTag, "camera_hardwareVersion=" + hardwareVersion);
								Logger.debug(logTag, "camera_productModel=" + productModel);
								Logger.debug(logTag, "camera_productType=" + productType);
								Logger.debug(logTag, "camera_ip=" + cameraIp);
								Logger.info(logTag, "start cloud register");
								// Setting this before message 18 makes later USB send, receive and
								// unplug errors non-fatal (see 510, 511 and 504).
								cloudRegistering = true;
								usbHandler.sendEmptyMessage(18);
								// 开始向云端注册

							}
							break;
						default:
							break;
						}

					}
				}
				break;

			case 18:

				// Assembles the device from the static fields. Cloud cases 20 and 40060 read
				// isc3Device, so they depend on this having run first.
				isc3Device = new Isc3Device();

				isc3Device.setCameraMac(cameraMac);
				isc3Device.setFirmwareVersion(firmwareVersion);
				isc3Device.setHardwareVersion(hardwareVersion);
				isc3Device.setProductModel(productModel, logTag);
				isc3Device.setProductType(productType);
				isc3Device.setRegisterToken(registerToken);
				isc3Device.setIp(cameraIp);
				isc3Device.setRegisterCode(registerCode);
				isc3Device.setDeviceType(2);
				
				InstallContext.currentCameraMac = cameraMac;
				// The device is added to the user's list here. Cloud case 20 (when arg1 is not 1
				// or 4) and case 40060 (when there is no IPU) add it again.
				AppState.getCurrentUser(logTag).getIsc3s().add(isc3Device);
				InstallContext.cameras = InstallContext.loadCameraMap(getActivity());

				Logger.info(logTag, "current camera_mac = " + cameraMac + ", current firmwareVersion=" + firmwareVersion);
				// Cloud message 6 only updates the status text, and it is dropped if the page is
				// inactive.
				cloudHandler.sendEmptyMessage(6);
				break;

			case 501:
				// usb连接创建成功，开始建立通信
				Logger.info(logTag + "usbCommunicateHandler", "USB connection create success");
				// The first request in the chain. Its reply arrives as a 509 with operation 2.
				byte[] data = UsbCommands.startCommunicationRequest();
				DeviceSetupHelper.getInstance().sendUsbData(data, usbHandler);

				break;
			case 502:
				Logger.info(logTag + "usbCommunicateHandler", "USB connection create failed");
				break;
			// Send errors are reported only before cloud registration starts.
			case 511:
				if (cloudRegistering)
				{
					// 正在向云端注册
				}
				else
				{
					showWifiTip((getString(R.string.isc3_installation_input_wifi_exception_usb_send_error)));
					Logger.info(logTag, "usb send data failed");
				}
				break;
			case 510:
				if (cloudRegistering)
				{
					// 正在向云端注册
				}
				else
				{
					showWifiTip((getString(R.string.isc3_installation_input_wifi_exception_usb_receive_error)));
					Logger.info(logTag, "usb receive data failed");
				}
				break;
			// Re-registers this handler with DeviceSetupHelper and clears the unplug-ignore flag.
			case 25113:
				// usb上设置mainhandler
				ignoreUnplugMessage = false;
				DeviceSetupHelper.getInstance().setUsbHandler(this);
				break;
			case 504:
				// usb被拔出
				Logger.info(logTag + "usbCommunicateHandler", "USB_ACCESSORY_DETACHED");
				// An unplug closes the connection only when it is not being ignored and cloud
				// registration has not started. Exceptions from the close are logged and
				// swallowed.
				if (ignoreUnplugMessage)
				{
					Logger.warn(logTag + " unplug usb", "isIgnoreUnplugUSBMessage=true");

				}
				else
				{
					if (cloudRegistering)
					{
						Logger.info(logTag, "usb is allowed to detach");
						// 正在向云端注册摄像头的usb允许被拔出
					}
					else
					{
						Logger.info(logTag, "USB非正常拔出");
						try
						{
							// 关闭连接
							DeviceSetupHelper.getInstance().disconnectUsb();
						}
						catch (Exception ignored)
						{
							ignored.printStackTrace();
							Logger.debug(logTag, "" + ignored.getMessage());
						}
					}
				}
				break;
			case 505:
				Logger.warn(logTag, "user refuse to give the USB connection permission.");
				break;
			default:
				break;
			}
		}
	};

	private void initUsb()
	{
		Logger.info("---initUI_withUSB");
		// The handler is registered before 501 is posted, so the first reply comes back here. The
		// 501 itself is handled after createView returns, on the next Looper pass.
		DeviceSetupHelper.getInstance().setUsbHandler(usbHandler);
		usbHandler.sendEmptyMessage(501);
	}

	private boolean isStarted = false;
	/*
	 * 云注册超时时判断是否重试
	 */
	private int registerRetryCount = 0;

	/******************************************* 云服务 **********************************/

	private Handler cloudHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Logger.info(logTag + "fx", "install cloud_rigister_handler, msg.waht=" + msg.what);
			// Every cloud message arriving while the page is inactive is dropped, including
			// retries this handler posts to itself.
			if (!isPageActive)
			{
				Logger.debug(logTag, "user has left the page,so handle nothing,msg.waht=" + msg.what);
				return;
			}
			switch (msg.what)
			{
			case 6:
				showInstallProgress(13);
				break;
			case 20:
				Logger.warn(logTag, "getcameralist from cloud finish");
				// If arg1 is 1, msg.obj must be a Queue of cameras to merge with the user's IPU
				// list. If arg1 is 4, the handler returns without finalizing or calling super. Any
				// other value just adds isc3Device.
				switch (msg.arg1)
				{
				case 1:
					Queue cameraList1 = (Queue) msg.obj;
					AppState.updateUserAndIpuList(cameraList1, AppState.getCurrentUser(logTag).getIpuList());
					break;
				case 4:
					return;
				default:
					AppState.getCurrentUser(logTag).getIsc3s().add(isc3Device);
					break;
				}
				InstallContext.currentCameraMac = isc3Device.getCameraMac();
				InstallContext.loadCameraMap(getActivity());
				// userSettings is created lazily, then maps the camera MAC to its IP.
				if (AppState.userSettings == null)
				{
					AppState.userSettings = new LinkedHashMap<String, String>();
				}
				AppState.userSettings.put(isc3Device.getCameraMac(), isc3Device.getIp());
				cloudHandler.sendEmptyMessage(7);
				break;
			case 2016:
				showInstallProgress(14);
				Logger.info(logTag + "cloudRegisterHandler", "msg.arg1==>" + msg.arg1 + ",msg.arg2==>>" + msg.arg2);

				// arg1 1 leads on to 19, and arg1 102 means a timeout that is retried. arg1 4
				// forwards only arg2 946, as message 22. Any other arg1 maps arg2: 905 or 933 to
				// 12, 102 to 13, 946 to 22, and anything else to 9.
				switch (msg.arg1)
				{
				case 1:
					Logger.info(logTag, "cloud register success");
					cloudHandler.sendEmptyMessage(19);
					break;
				case 102:
					Logger.info(logTag, "cloud register timeout");
					// Post-increment allows two retries. Counts 0 and 1 pass (leaving 1, then 2),
					// and count 2 fails.
					if (registerRetryCount++ <= 1)
					{
						cloudHandler.sendEmptyMessage(6);
					}

					break;
				case 4:
					if (msg.arg2 == 946)
					{
						Message msg1 = new Message();
						msg1.what = 22;
						msg1.arg1 = msg.arg2;
						cloudHandler.sendMessage(msg1);
					}
					break;
				default:
					switch (msg.arg2)
					{
					case 905:
						cloudHandler.sendEmptyMessage(12);
						break;
					case 102:
						cloudHandler.sendEmptyMessage(13);
						break;
					case 933:
						cloudHandler.sendEmptyMessage(12);
						break;
					case 946:
						Message msg1 = new Message();
						msg1.what = 22;
						msg1.arg1 = msg.arg2;
						cloudHandler.sendMessage(msg1);
						break;
					default:
						cloudHandler.sendEmptyMessage(9);
						break;
					}
					break;
				}
				break;
			case 40060:
				Logger.info(logTag + "cloudRegisterHandler", "msg.arg1==>" + msg.arg1 + ",msg.arg2==>>" + msg.arg2);
				if (msg.arg1 == 1)
				{
					Logger.info(logTag, "云注册成功");
					// With a non-empty IPU list the device is not added here. Without one,
					// isc3Device is added directly.
					if (AppState.getCurrentUser(logTag).getIpuList() != null
						&& AppState.getCurrentUser(logTag).getIpuList().size() > 0)
					{
						Logger.warn(logTag, "ipulist is not null");
						for (IpuInfo ipuInfo : AppState.getCurrentUser(logTag).getIpuList())
						{
						}
					}
					else
					{
						Logger.warn(logTag, "no ipu");
						AppState.getCurrentUser(logTag).getIsc3s().add(isc3Device);
					}
					InstallContext.currentCameraMac = isc3Device.getCameraMac();
					InstallContext.loadCameraMap(getActivity());
					if (AppState.userSettings == null)
					{
						AppState.userSettings = new LinkedHashMap<String, String>();
					}
					AppState.userSettings.put(isc3Device.getCameraMac(), isc3Device.getIp());
					cloudHandler.sendEmptyMessage(7);
				}
				else if (msg.arg1 == 102)
				{
					Logger.info(logTag, "云注册超时");
				}
				else if (msg.arg1 == 4 && msg.arg2 == 946)
				{
					Message msg1 = new Message();
					msg1.what = 22;
					msg1.arg1 = msg.arg2;
					cloudHandler.sendMessage(msg1);
				}
				break;
			default:
				break;
			}
			// Reached for every handled message except the inactive-page drop and case 20 with
			// arg1 4, which return early.
			super.handleMessage(msg);
		}
	};

	/**
	 * 显示安装过程
	 */
	private void showInstallProgress(int install_progress)
	{
		Logger.info(logTag + "fx", "installationProcess = " + install_progress);
		// Only 13, 14 and 15 change the status text; other values leave it as it was. statusText
		// must already be set by initViews.
		switch (install_progress)
		{
		case 13:
			statusText.setText(getString(R.string.camera_register_tips_1));
			break;
		case 14:
			statusText.setText(getString(R.string.camera_register_tips_2));
			break;
		case 15:
			statusText.setText(getString(R.string.camera_register_tips_3));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState)
	{
		setTitle(R.string.title_keep_1);
	}

	@Override
	protected void initViews()
	{
		setTitle(R.string.title_keep_1);
		wifiTipsText = (TextView) findViewById(R.id.tv_fragment4_10b_input_wifi_tips);

		// Reads rootView, so it depends on createView having assigned it first.
		progressRotate = (ImageView) rootView.findViewById(R.id.iv_installation_progress_rotate);
		progressIcon = (ImageView) rootView.findViewById(R.id.iv_installation_progress_icon);
		statusText = (TextView) rootView.findViewById(R.id.tv_fragment4_10b_install_camera_hint_status);
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container)
	{
		rootView = inflater.inflate(R.layout.devadd_fragment_add_keep_5, null);
		// Starts the USB chain as soon as the view is inflated, before the page is marked active
		// in onResume. Operation-6 replies are dropped until then.
		initUsb();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag stays true through onPause and is cleared only in onDestroy.
		isPageActive = true;
	}

	@Override
	public void onDestroy()
	{
		isPageActive = false;
		super.onDestroy();
	}

	/** The camera is among the user's devices: the host closes with RESULT_OK. */
	private void completeAddDevice()
	{
		// When activity is null, only the result is recorded.
		setActivityResult(android.app.Activity.RESULT_OK, null);
		if (activity != null) activity.finish();
	}
}
