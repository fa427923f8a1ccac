/*
 * Shows and edits one security mode for a device. The mode type and device come in through the
 * fragment arguments; initViews sets the title, binds the expandable list and fetches the mode's
 * sensors from DeviceApi into grouped list data. Mode state is held in static fields (current
 * SceneMode, type, arm and alarm delays), so it can be read through the static getters and setters
 * without an instance. Save, delete and the first-load mode request go through SceneModeRequest
 * and post their replies to the two Handlers, which take down the loading overlay that prepareEdit
 * put up.
 */
package com.cydedex.ui.scene;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.PushAlarmItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.data.sceneschedule.ScheduleInfo;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.security.ModeListAdapter;
import com.cydedex.security.SceneMode;
import com.cydedex.user.ModeCamera;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.security.mode.SceneModeRequest;
import com.cydedex.util.AppState;
import com.cydedex.util.DialogHelper;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.ui.devadd.EditSensorFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 模式详细设置界面
 */
public class ModeInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so the mode last stored by logMode or initData is shared by every instance and
	 * returned by getCurrentMode.
	 */
	private static SceneMode currentMode;
	/**
	 * Set from the "extra_mode_info" argument in createView. It picks the title, the request type
	 * for loadModeList and saveModeConfig, and the channel handed to EditSensorFragment; value 2
	 * hides the motion and alarm-setting groups.
	 */
	private static int modeType;
	/**
	 * Overwritten by loadModeList only when a mode's "sets" object has "arm_delay"; otherwise it
	 * keeps the value from any earlier load, across instances.
	 */
	private static int armDelay;
	private static int alarmDelay;
	private static String logTag = "Fragment_3_1_1_2_Create_New_Mode:";
	private static boolean resetOnDefault = true;
	public static boolean defaultMode;
	public static boolean editing = false;
	public static boolean waitingResponse = false;
	private DeviceItem deviceItem;

	private RelativeLayout modeLayout;
	private ExpandableListView modeListView;
	private RelativeLayout modeListLayout;
	private RelativeLayout alertOffInfoLayout;

	private ModeListAdapter adapter;
	public SceneModeRequest modeRequest;

	private LoadingDialog sceneManager;

	private ArrayList<PushAlarmItem> pendingAlarmItems = new ArrayList<PushAlarmItem>();

	private ArrayList<PushAlarmItem> alarmItems = new ArrayList<PushAlarmItem>();

	private ArrayList<ScheduleInfo> scheduleInfos = new ArrayList<ScheduleInfo>();

	private boolean firstShow = true;
	/**
	 * Static and cleared by the first bindViews, so the mode request to modeListHandler is sent
	 * only once until something sets it back to true.
	 */
	public static boolean firstLoad = true;
	private Button actionButton;
	private Button okButton;
	/**
	 * Set by onStop and cleared by onResume; modeHandler checks it to drop results that arrive
	 * while the fragment is stopped.
	 */
	public boolean stopped = false;

	/**
	 * Indexed by modeType 0 to 3 in initViews to pick the title; any other type leaves the title
	 * unset there.
	 */
	public int[] armStateLabels = {R.string.home_security_tv_arm, R.string.home_security_tv_home, R.string.home_security_tv_disarm, R.string.home_security_tv_panin};

	@SuppressLint("HandlerLeak")
	Handler modeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onStop, responses are dropped once finishLoading has taken the loading
			// overlay down and enabled the buttons again.
			finishLoading();
			if(stopped) {
				Logger.info(logTag, "is finish");
				return;
			}
			switch (msg.what) {
				case 221:
				case 222:
				case 223:

					switch(msg.arg1) {
						case 1:
							if (msg.what == 223) {
								onModeResult(true);
							} else {
								onModeResult(false);
							}
							// Cleared only on success; failure codes leave waitingResponse as it
							// was.
							waitingResponse = false;
							break;
						case 2:
						case 3:
							Logger.info(logTag + "hanler", "fail returnNum" + msg.arg1);
							break;
						default:
							break;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Receives the what 225 reply to requestModeList. On arg1 1, msg.obj must be a SceneMode; it
	 * becomes currentMode before initData runs, and arg2 1 still shows the fail toast. arg1 4 is
	 * only logged and any other code shows the fail toast. isAdded guards getResources, which
	 * needs an attached fragment.
	 */
	Handler modeListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 225:
					finishLoading();
					switch(msg.arg1) {
						case 1:
							try {
								ModeInfoFragment.logMode((SceneMode)msg.obj);
								initData();
								modeListView.deferNotifyDataSetChanged();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							Logger.info(logTag, "synUserHandler getModeListByHome_index arg2=" + msg.arg2);
							if (msg.arg2 == 1 && isAdded()) {
								AppState.showToast(getActivity(), getResources().getString(R.string.fail));
							}
							break;
						case 4:
							Logger.info(logTag+"handler","msg.what="+msg.what+"    code="+msg.arg2);
							break;
						default:
							Logger.info(logTag+"hanlder","msg.what="+msg.what+"   Network Error code" + msg.arg2);
							if (isAdded()) AppState.showToast(getActivity(), getResources().getString(R.string.fail));
							break;
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Counterpart of prepareEdit: dismisses the shared LoadingDialog singleton and re-enables the
	 * action button and list layout.
	 */
	private void finishLoading(){
		LoadingDialog.getInstance().dismiss();
		enableButtons();
	}

	/**
	 * Packs the mode type index and the device into arguments under the keys createView reads
	 * back; a missing index is read as 0.
	 */
	public static ModeInfoFragment newInstance(int index, DeviceItem item) {
		ModeInfoFragment fragment = new ModeInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode_info", index);
		bundle.putSerializable("device_item", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	public static SceneMode getCurrentMode() {
		return currentMode;
	}

	/**
	 * Fetches mode data for deviceItem and rebuilds the adapter. Each entry of "data" contributes
	 * a contact group of SensorType 1 sensors and a motion group of SensorType 2 sensors (other
	 * types are dropped), plus an alarm-setting group when the entry has "sets". A non-success
	 * code leaves the list untouched.
	 */
	private void loadModeList(int type){
		final Dialog dialog = DialogUtil.showLoadingDialog(getContext());
		DeviceApi.getModeList(deviceItem.physical_id, type, 1, 1, new HttpApi.HttpResultListener() {
			@Override
			public void onHttpResult(int errCode, JSONObject jsonObj) {
				Logger.debug("jsonObj:"+jsonObj);
				// The loading dialog is dismissed before the result code is checked, so it also
				// closes on failure.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (ResultCodes.isSuccess(errCode)) {
					ArrayList<Integer> groupList = new ArrayList<Integer>();
					// Insertion order is kept; the keys are the same string resource ids added to
					// groupList.
					HashMap<Integer, Object> childMap = new LinkedHashMap<Integer, Object>();
					if(jsonObj.has("data")) {
						try {
							JSONArray jsonArray = jsonObj.getJSONArray("data");
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject mode = jsonArray.getJSONObject(i);
								Logger.debug("modeType:"+mode.getInt("ModeType"));
								if(mode.has("sensor")) {
									ArrayList<ModeSensor> sensorList = new ArrayList<ModeSensor>();
									ArrayList<ModeSensor> cameraList = new ArrayList<ModeSensor>();
									JSONArray sensorArray = mode.getJSONArray("sensor");
									for(int n = 0; n < sensorArray.length(); n++) {
										ModeSensor sensor = new ModeSensor();
                                        JSONObject item = sensorArray.getJSONObject(n);
										sensor.setName(item.getString("device_name"));
										sensor.setSensorID(item.getString("DeviceId"));
										int sensorType = item.getInt("SensorType");
										sensor.setSensorType(sensorType);
										if(item.has("sets")) {
											JSONObject sets = item.getJSONObject("sets");
											if(sets.has("detect"))
												sensor.setDetect(sets.getInt("detect"));
											if(sets.has("detect_display"))
												sensor.setDetect_display(sets.getInt("detect_display"));
											// Both "sen" here and "siren" under "acts_ipu" write
											// setIpu_siren; the acts_ipu block runs later, so its
											// value wins when both are present.
											if(sets.has("sen"))
												sensor.setIpu_siren(sets.getInt("sen"));
										}

										if(item.has("acts_ipu")) {
											JSONObject setsIpu = item.getJSONObject("acts_ipu");
											if(setsIpu.has("alarm"))
												sensor.setIpuAlarm(setsIpu.getInt("alarm"));
											if(setsIpu.has("siren"))
												sensor.setIpu_siren(setsIpu.getInt("siren"));
											if(setsIpu.has("log"))
												sensor.setIpu_log(setsIpu.getInt("log"));
										}

										// 1: contact sensor, 2: motion sensor
										if(sensorType == 2) {
											cameraList.add(sensor);
										} else if(sensorType == 1) {
											sensorList.add(sensor);
										}
									}
									if(sensorList.size() > 0) {
										groupList.add(R.string.modesetting_contact);
										childMap.put(R.string.modesetting_contact, sensorList);
									}
									// mode type 2 (disarm) shows no motion group
									if(modeType != 2) {
										if(cameraList.size() > 0) {
											groupList.add(R.string.modesetting_motion);
											childMap.put(R.string.modesetting_motion, cameraList);
										}
									}
								} // if(mode.has("sensor"))
								if(mode.has("sets")) {
									JSONObject delay = mode.getJSONObject("sets");
									if(delay.has("arm_delay")) {
										armDelay = delay.getInt("arm_delay");
										Logger.debug("arm_delay:" + armDelay + "   ");
									}
									if(delay.has("alarm_delay")) {
										alarmDelay = delay.getInt("alarm_delay");
										Logger.debug("alarm_delay:" + alarmDelay + "   ");
									}
									if(modeType != 2) {
										groupList.add(R.string.modesetting_alarmstting);
										// The alarm-setting group has no child list; its resource
										// id is stored as the child value instead.
										childMap.put(R.string.modesetting_alarmstting, R.string.modesetting_alarmstting);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					Logger.debug("grouplist:"+groupList.size());
					Logger.debug("childlist:"+childMap.size());
					adapter.setGroupList(groupList);
					adapter.setChildMap(childMap);
					modeListView.setAdapter(adapter);

					// Every group is expanded, and the group click listener from setListeners
					// returns true, so tapping cannot collapse them.
					for(int i = 0; i < adapter.getGroupCount(); i++) {
						modeListView.expandGroup(i);
					}

					modeListView.deferNotifyDataSetChanged();
				}
			}
		});
	}

	public static int getModeType(){
		return modeType;
	}
	
	public static int getAlarmDelay(){
		return alarmDelay;
	}

	public static int getArmDelay(){
		return armDelay;
	}

	/**
	 * Wraps the mode id in a one-element JSON array, e.g. id "7" gives [{"id":"7"}], and sends it
	 * with what 225 so the reply reaches the given handler; createNew goes out as 1 or 0. Errors
	 * while building or sending are only logged.
	 */
	public static void requestModeList(Context context, boolean createNew, Handler handler, String selectedModeId){
		try{
			JSONArray mode=new JSONArray();
			JSONObject m=new JSONObject();
			Logger.info(logTag, "getmodelist toModeSettings=" + createNew);
			SceneModeRequest request = new SceneModeRequest(context, handler);
			m.put("id", selectedModeId);
			mode.put(m);
			request.sendRequest(context, handler, 225, AppState.getUserId(),
					mode.toString(), 1, createNew ? 1 : 0);
		}catch(Exception ex){
			Logger.error(logTag, "getmodelist err="+ex.toString());
			ex.printStackTrace();
		}
	}
	
	private void bindViews() {

		modeLayout = (RelativeLayout) findViewById(R.id.mode_layout);
		modeListLayout = (RelativeLayout) findViewById(R.id.mode_list_layout);
		// Both fields refer to the same button; enableButtons and disableButtons act on
		// actionButton.
		actionButton = okButton = (Button)findViewById(R.id.mode_list_bt_ok);
		alertOffInfoLayout = (RelativeLayout) findViewById(R.id.mode_camera_alert_off_info_layout);
		// Only types 0 and 2 override the title set in initViews.
		if(getCurrentMode() != null) {
			switch (getCurrentMode().getmType()) {
				case 0:
					setTitle(getResources().getString(R.string.home_security_tv_arm));
					break;
				case 2:
					setTitle(getResources().getString(R.string.home_security_tv_disarm));
					break;
			}
		}

		modeListView = (ExpandableListView) findViewById(R.id.mode_list_elv);
		modeListView.setGroupIndicator(null);
		adapter = new ModeListAdapter(getActivity(), this);
		modeListView.setDivider(null);
		// initData runs before the first request, so currentMode is non-null when getmodeID is
		// read below.
		initData();

		if(firstLoad) {
			firstLoad = false;
			// The overlay stays up until modeListHandler gets the 225 reply and calls
			// finishLoading.
			prepareEdit();
			requestModeList(getActivity(), false, modeListHandler,getCurrentMode().getmodeID());
		}
	}

	private void setListeners() {
		// Returning false lets child clicks reach the list's default handling, while group clicks
		// are consumed.
		modeListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return false;
			}
		});

		modeListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Besides logging, stores mode as the static currentMode that getCurrentMode, saveMode and
	 * deleteMode use.
	 */
	public static void logMode(SceneMode mode) {
		Logger.info(logTag, "setMode mode=" + mode.getmodeName());
		currentMode = mode;
	}

	public static void setAlarmDelay(int _delay) {
		alarmDelay = _delay;
	}

	public static void setArmDelay(int _delay) {
		armDelay = _delay;
	}

    /**
     * Shows the shared loading overlay over modeLayout and disables the buttons; finishLoading,
     * run by both handlers, undoes this.
     */
    private void prepareEdit(){
    	LoadingDialog.getInstance().show(this.getActivity(), modeLayout, null);
    	disableButtons();
    }

	/**
	 * Exceptions, for example when bindViews has not yet assigned the views, are caught and
	 * printed.
	 */
	public void enableButtons() {
		try {
			actionButton.setEnabled(true);
			modeListLayout.setEnabled(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void disableButtons() {
		try {
			actionButton.setEnabled(false);
			modeListLayout.setEnabled(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A mode whose run status is "1" cannot be deleted and only gets the tip; otherwise a
	 * Yes/Cancel dialog leads through DeleteConfirmCallback to deleteMode.
	 */
	public void confirmDelete() {
		try {
			if (getCurrentMode().getRunstatus().equals("1")) {
				showUnableDeleteTip();
			} else {
				DialogHelper dh = new DialogHelper();
				dh.showDialog(getActivity(), "", getResources().getString(R.string.mode_delet_tip), getResources().getString(R.string.Yes), getResources().getString(R.string.Cancel), new DeleteConfirmCallback(), false);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the delete for currentMode with what 223; modeHandler reports success as
	 * onModeResult(true).
	 */
	public void deleteMode() {
		prepareEdit();
		modeRequest.sendDelete(getActivity(), modeHandler, 223,
				AppState.getUserId(), currentMode.getmodeID());
	}

	protected void setTitle(Bundle bundle) {
	}

	@Override
	protected void initViews() {
		sceneManager = LoadingDialog.getInstance();
		modeRequest = new SceneModeRequest(getActivity(), modeHandler);
		switch(modeType) {
			case 0:
				setTitle(armStateLabels[0]);
				break;
			case 1:
				setTitle(armStateLabels[1]);
				break;
			case 2:
				setTitle(armStateLabels[2]);
				break;
			case 3:
				setTitle(armStateLabels[3]);
				break;
		}
		bindViews();
		setListeners();
		loadModeList(modeType);
	}

	/**
	 * Guarantees a non-null currentMode. When defaultMode is set, the type becomes 999, which none
	 * of the type switches in bindViews or saveMode match, and resetOnDefault routes to
	 * applyDefault.
	 */
	public void initData() {
		if (currentMode == null) {
			Logger.info(logTag, "getAppVersionFromGooglePlay mode is null");
			currentMode = new SceneMode();
		}
		if (defaultMode) {
			currentMode.setmType(999);
			if (resetOnDefault) {
				applyDefault(false);
			}
		}
	}

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		deviceItem = (DeviceItem)serializeFromArguments("device_item");
		modeType = intFromArguments("extra_mode_info", 0);
		return inflater.inflate(R.layout.fragment_isa_scene_mode_infos, null);
	}

	protected boolean isSwipeEnabled(){
		return true;
	}
	
	@Override
	protected void onMessage(EventMessage event) {
		super.onMessage(event);
	}

	/**
	 * Adjusts flags by type before sending. Type 1 sets the entry delay to entrydelayTime[2] and
	 * the exit delay to 0, turns contact sensors' alarm and detect flags on, and turns motion
	 * sensors' and every ISC3 camera's flags off. Type 2 clears push, message and detect display
	 * on all sensors; any other type is sent unchanged. The reply comes to modeHandler as what
	 * 222.
	 */
	public void saveMode() {
		switch (currentMode.getmType()) {
			case 1:
				currentMode.setEntry_delay(SceneMode.entrydelayTime[2]);
				currentMode.setExit_delay(0);
				for(ModeSensor sensor : currentMode.getmodeSensors()){
					if(sensor.getSensorType() == 2) {
						sensor.setIpuAlarm(0);
						sensor.setDetect(0);
						sensor.setDetect_display(0);
						sensor.setIpuAlarm(0);
						sensor.setIsc_alarm(0);
						sensor.setIsc_log(0);
						sensor.setIsc_notic(0);
						sensor.setIsc_pic(0);
						sensor.setIsc_track(0);
						sensor.setIsc_video(0);
					} else if(sensor.getSensorType() == 1) {
						sensor.setIpuAlarm(1);
						sensor.setDetect(1);
						sensor.setDetect_display(1);
						sensor.setIsc_alarm(1);
						sensor.setCloud_alarm(1);
					}
				}
				for(ModeCamera sensor : currentMode.getmodeISC3()){
					sensor.setMotionTrigger("0");
					sensor.setSoundTrigger("0");
					sensor.setMotionSen(0);
					sensor.setSoundSen(0);
					sensor.setDetect(0);
					sensor.setDetectDisplay(0);
					sensor.setIpuSiren(0);
					sensor.setIpuLog(0);
					sensor.setIscAlarm(0);
					sensor.setIscLog(0);
					sensor.setIscNotic(0);
					sensor.setIscPic(0);
					sensor.setIscTrack(0);
					sensor.setIscVideo(0);
					sensor.setCloudAlarm(0);
					sensor.setCloudPush(0);
					sensor.setCloudMsg(0); 
					sensor.setIpuAlarm(0);
					sensor.setSirenEnabled(0);
					sensor.setLogEnabled(0);
				}
				break;
			case 2:
				for(ModeSensor sensor : currentMode.getmodeSensors()){
					sensor.setCloud_push(0);
					sensor.setCloud_msg(0); 
					sensor.setDetect_display(0);
				}
				break;
		}
		prepareEdit();
		modeRequest.sendSave(getActivity(), modeHandler, 222, AppState.getUserId(), currentMode);
	}

	public void onModeResult(boolean success) {
	}

	@Override
    public void onResume() {
		stopped = false;
        super.onResume();
    }

	@Override
    public void onStop() {
		stopped = true;
        super.onStop();
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		}
	}

	@Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

	@Override
	public void onPause() {
		Logger.debug(logTag, logTag+"onPause----------------" + editing);
		super.onPause();
	}

	public static void applyDefault(boolean refresh) {
	}

	/**
	 * Reset reuses the save path: ResetConfirmCallback.onOk calls saveMode, which applies the
	 * per-type values.
	 */
	public void confirmReset() {
		try{
			DialogHelper dh = new DialogHelper();
			dh.showDialog(getActivity(), "", getResources().getString(R.string.mode_reset_tip), getResources().getString(R.string.Yes), getResources().getString(R.string.Cancel), new ResetConfirmCallback(), false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private class DeleteConfirmCallback implements DialogHelper.DialogListener{
		@Override
		public void onCancel() {
		}
		@Override
		public void onOk() {
			deleteMode();
		}
	}
	
	private class UnableDeleteCallback implements DialogHelper.DialogListener{
		@Override
		public void onCancel() {
		}
		@Override
		public void onOk() {
		}
	} 
	
	private class ResetConfirmCallback implements DialogHelper.DialogListener{
		@Override
		public void onCancel() {
		}
		@Override
		public void onOk() {
			saveMode();
		}
	} 
	
	/**
	 * Sends one key/value pair for this device and modeType straight through DeviceApi, not
	 * through modeHandler; the outcome is shown only as a toast.
	 */
	public void saveModeConfig(String key, String value) {
		DeviceApi.setModeConfig(deviceItem.physical_id, modeType, key,value, new HttpApi.HttpResultListener() {
			@Override
			public void onHttpResult(int resultCode, JSONObject jsonObj) {
				if(ResultCodes.isSuccess(resultCode)){
					Toast.makeText(getContext(),"setModeConf ok" ,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(),"setModeConf fail" ,Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void showUnableDeleteTip(){
		try {
			DialogHelper dh = new DialogHelper();
			dh.showDialog(getActivity(), "", getResources().getString(R.string.mode_unable_delet_tip), getResources().getString(R.string.OK), "", new UnableDeleteCallback(), false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Only logs the camera's name, type, detection display, sensitivity and trigger values;
	 * nothing is changed.
	 */
	public void logCameraInfo(ModeCamera camera){
		Logger.info(logTag, "-------------to fragment_3_0_a_1_3_editcamera");
		Logger.info(logTag, "tempcamera name="+camera.getName());
		Logger.info(logTag, "initdata tempcamera type="+camera.getType());
		Logger.info(logTag, "initdata motiondisplaydetect="+camera.getMotionDisplayDetect());
		Logger.info(logTag, "initdata sounddisplaydetect="+camera.getSoundDisplayDetect());
		Logger.info(logTag, "initdata motion sen="+camera.getMotionSen());
		Logger.info(logTag, "initdata sound sen="+camera.getSoundSen());
		Logger.info(logTag, "initdata motion trigger="+camera.getMotionTrigger());
		Logger.info(logTag, "initdata sound trigger="+camera.getSoundTrigger());
	}

	/**
	 * Hands the sensor, device and modeType to EditSensorFragment through its static fields, which
	 * must be set before startFragment opens the editor.
	 */
	public void openSensorEditor(ModeSensor sensor) {
		EditSensorFragment.setSensor(sensor);
		EditSensorFragment.device = deviceItem;
		EditSensorFragment.channel = modeType;
		startFragment(EditSensorFragment.class, null);
	}
}
