/*
 * Edits how one sensor reacts within a mode: a detection switch plus a choice between a trigger
 * preset (siren and alarms) and a push preset (cloud message and push). Each action writes flags
 * into the static sensor. uploadSensorSettings then turns those flags into a JSON array, and
 * uploadSettings sends it for the static device and channel, showing a toast with the result.
 * initViews binds the views, and the last step of that, the no-argument initData, sets the switch
 * and colors from the sensor; listeners are attached only afterwards.
 * ModeInfoFragment.getModeType() steers the layout (type 2) and the switch handling (type 100).
 */
package com.cydedex.ui.devadd;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.support.util.Logger;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.isa.view.LoadingDialog;
import com.cydedex.isa.view.MySlipSwitch;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.ui.scene.ModeInfoFragment;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报警设置的选项置设置统一放在这里，传进来什么界面初始化

 *
 */
public class EditSensorFragment extends BaseFragment {
	private RelativeLayout tipLayout,disarmInfoLayout, infoLayout;
	private MySlipSwitch detectionSwitch;
	private TextView triggerText, pushText,detectionText,triggerTitle;
	private ImageView triggerIcon, pushIcon,pushInfoIcon;
	private String logTag = "EditSensorFragment";
	private LoadingDialog progressDialog;
	/**
	 * sensor, device and channel are static and must be set before the fragment is shown.
	 * initViews and initData read sensor without a null check.
	 */
	public static ModeSensor sensor;
	/**
	 * device.physical_id and channel address the request in uploadSettings.
	 */
	public static DeviceItem device;
	public static int channel;

	

	@Override
	protected void initViews() {
		bindViews();
		bindListeners();
	}


	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.fragment_edit_sensor, null);
	}

	
	
	/*
	 * 初始化view
	 */
	private void bindViews() {
		tipLayout = (RelativeLayout) findViewById(R.id.mode_sensor_tip);
		disarmInfoLayout = (RelativeLayout) findViewById(R.id.mode_sensor_disarm_info_layout);
		detectionSwitch = (MySlipSwitch) findViewById(R.id.mode_sensor_mss_detection);
		triggerIcon = (ImageView) findViewById(R.id.mode_sensor_iv_trigger);
		pushIcon = (ImageView) findViewById(R.id.mode_sensor_iv_push);
		triggerText = (TextView) findViewById(R.id.mode_sensor_tv_trigger);
		pushText = (TextView) findViewById(R.id.mode_sensor_tv_push);
		infoLayout = (RelativeLayout) findViewById(R.id.mode_sensor_info_layout);
		detectionText = (TextView)findViewById(R.id.mode_sensor_detection);
		triggerTitle = (TextView)findViewById(R.id.mode_sensor_trigger_tittle);
		pushInfoIcon = (ImageView)findViewById(R.id.mode_sensor_iv_pushinfo);
	
		// The tip panel is always hidden. In mode type 2 the disarm info panel replaces the
		// settings panel, and refreshDetectionState leaves that choice alone in that mode.
		tipLayout.setVisibility(View.GONE);
		if(ModeInfoFragment.getModeType() == 2) {
			disarmInfoLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
	
		// Sensor type 2 hides the push info icon and uses the motion detection label. The mode-2
		// check below runs afterwards, so in mode 2 its sensor-detect label wins for every sensor
		// type.
		if(sensor.getSensorType() == 2) {
			pushInfoIcon.setVisibility(View.GONE);
			detectionText.setText(getResources().getString(R.string.modesetting_motiondetection));
		}
		if(ModeInfoFragment.getModeType() == 2) {   //布防模式传感器检测改为传感器探测
			detectionText.setText(getResources().getString(R.string.modesetting_sensor_detect_tv));
		}
		
		// Runs before bindListeners, so the switch state taken from the sensor is applied while no
		// switch listener is attached yet.
		initData();
	}
	
	/*
	 * 绑定事件监听器
	 */
	private void bindListeners() {
		tipLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	detectionSwitch.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitchChanged(boolean isSwitchOn) {
				Logger.debug(logTag, "bt_count=" +isSwitchOn);
				

				// In mode type 100, switching on selects the push profile and uploads it.
				// Switching off turns detect off, hides the option, clears push and alarms and
				// uploads that.
				if(ModeInfoFragment.getModeType() == 100) {
				
			        //侦测模式状态改变
					if(isSwitchOn) {    //on
						
						// detect and detect_display are set before applyPushSettings because that
						// call uploads at once, and the payload must carry detect 1.
						sensor.setDetect_display(1);//是否显示侦测模式选项
						sensor.setDetect(1);//on=1  off=0
						refreshDetectionState();
						applyPushSettings();
						Logger.info(logTag, "mode_sensor_mss_detection tempsensor detect="+sensor.getDetect());
						Logger.info(logTag, "mode_sensor_mss_detection tempsensor detect_display="+sensor.getDetect_display());
						Logger.info(logTag, "cloud push="+sensor.getCloud_push());
						Logger.info(logTag, "ipu log="+sensor.getIpu_log());
					}
					else {    //off
						// Only these six flags change in this path; every other cloud, ipu and isc
						// flag keeps its value in the upload.
						sensor.setDetect(0);
						sensor.setDetect_display(0);//是否显示侦测模式选项
						sensor.setCloud_push(0);
						sensor.setIpuAlarm(0);
						sensor.setIsc_alarm(0);
						sensor.setCloud_alarm(0);
						refreshDetectionState();
						uploadSensorSettings();
					}
				}
				else {
					if(isSwitchOn) {
						Logger.debug("isSwitchOn---1");
						// Switching on defaults to the trigger preset. refreshSwitchColors then
						// highlights trigger because that preset sets the siren to 1.
						sensor.setDetect_display(1);//是否显示侦测模式选项
						sensor.setCloud_alarm(1);
						sensor.setDetect(1);//on=1  off=0
						
						refreshDetectionState();
						applyTriggerSettings();
						refreshSwitchColors();
					}
					else {
					
				
						Logger.debug("isSwitchOn---2");
						// Contact sensors (type 1) pass true, so ipu log stays 1 once all alarms
						// are off; other types clear the log as well. detect is cleared first in
						// both branches because applyOffSettings uploads at once.
						if(sensor.getSensorType() == 1) {   //传感器类型(1为门磁,2为pir)
						
							Logger.debug("isSwitchOn--3");
							
							sensor.setDetect(0);
							
							sensor.setDetect_display(0);
					applyOffSettings(true);
							
						}else {
							Logger.debug("isSwitchOn---4");
						
							sensor.setDetect(0);//on=1  off=0
							sensor.setDetect_display(0);//是否显示侦测模式选项
						
							applyOffSettings(false);
						
						}
					
						refreshDetectionState();
					}
				}
				// Raised right after the upload request is sent, not when its reply arrives.
				ModeInfoFragment.waitingResponse = true;
			}
		});
		triggerIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap reapplies the trigger preset and uploads it, even if trigger is already
				// selected.
				applyTriggerSettings();
				refreshSwitchColors();
				ModeInfoFragment.waitingResponse = true;
			}
		});
		pushIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like trigger, except the push preset sets the siren to 0, which
				// refreshSwitchColors reads as push selected.
				applyPushSettings();
				refreshSwitchColors();
				ModeInfoFragment.waitingResponse = true;
			}
		});
		
		pushInfoIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sensor.getSensorType();
			}
		});
	}
	
	/*
	 * 上传传所有传感器设置状态
	 */
	private void uploadSensorSettings() {
		// Builds a one-element array: {DeviceId, sets{detect, detect_display}, acts_ipu{alarm,
		// log, siren}, acts_cloud{alarm, log, msg, push, sms, call, email}}. The isc flags that
		// the presets set are not part of the payload. Any exception in this block, including one
		// from uploadSettings, is printed and swallowed.
		try {
			JSONArray ja = new JSONArray();
			JSONObject jo0 = new JSONObject();
			jo0.put("DeviceId", sensor.getSensorID());
			
			JSONObject jo_sets = new JSONObject();
			jo_sets.put("detect", sensor.getDetect());
			jo_sets.put("detect_display", sensor.getDetect_display());
			jo0.put("sets", jo_sets);
			JSONObject jo_act_ipu = new JSONObject();
			jo_act_ipu.put("alarm", sensor.getIpuAlarm());
			jo_act_ipu.put("log", sensor.getIpu_log());
			jo_act_ipu.put("siren", sensor.getIpu_siren());
			jo0.put("acts_ipu", jo_act_ipu);
			
			JSONObject jo_act_cld = new JSONObject();
			jo_act_cld.put("alarm", sensor.getCloud_alarm());
			jo_act_cld.put("log", sensor.getCloud_log());
			jo_act_cld.put("msg", sensor.getCloud_msg());
			jo_act_cld.put("push", sensor.getCloud_push());
			jo_act_cld.put("sms", sensor.getCloud_sms());
			jo_act_cld.put("call", sensor.getCloud_call());
			jo_act_cld.put("email", sensor.getCloud_email());
			jo0.put("acts_cloud", jo_act_cld);
			ja.put(jo0);
			Logger.debug("ja:"+ja.toString());
			uploadSettings(ja.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 外部设置sensor对象
	 */
	public static void setSensor(ModeSensor sensor){
		EditSensorFragment.sensor = sensor;
	}
	


	/*
	 *  switch off 情况 设置
	 */
	
	public void applyOffSettings(boolean isSensorOff) {
		// Clears every ipu, cloud and isc action flag. Only ipu log depends on the argument: 1
		// when it is true, 0 when it is false. detect and detect_display are left to the caller.
		sensor.setIpuAlarm(0);
		sensor.setIpu_siren(0);
		sensor.setCloud_alarm(0);
		sensor.setCloud_call(0);
		sensor.setCloud_email(0);
		sensor.setCloud_log(0);
		sensor.setCloud_msg(0);
		sensor.setCloud_sms(0);
		sensor.setCloud_push(0);
		sensor.setIsc_alarm(0);
		sensor.setIsc_log(0);
		sensor.setIsc_notic(0);
		sensor.setIsc_pic(0);
		sensor.setIsc_track(0);
		sensor.setIsc_video(0);
		if(isSensorOff) {
			sensor.setIpu_log(1);//ipu log
		}else {
			sensor.setIpu_log(0);//ipu log
		}
	

		uploadSensorSettings();
	}
	
	/**
   * 
   *  sending push
   */
  
	public void applyPushSettings() {
	   Logger.info("", "clickPush");
		// Push preset: cloud msg, cloud push and ipu log are on, and every alarm, the siren and
		// the remaining cloud and isc flags are off.
		sensor.setCloud_alarm(0);
		sensor.setCloud_call(0);
		sensor.setCloud_email(0);
		sensor.setCloud_log(0);
		sensor.setCloud_msg(1);
		sensor.setCloud_sms(0);
		sensor.setCloud_push(1);
		sensor.setIsc_alarm(0);
		sensor.setIsc_log(0);
		sensor.setIsc_notic(0);
		sensor.setIsc_pic(0);
		sensor.setIsc_track(0);
		sensor.setIsc_video(0);
		sensor.setIpuAlarm(0);
		sensor.setIpu_siren(0);
		sensor.setIpu_log(1);//ipu log
		uploadSensorSettings();
  }
	/*
	 *  triggering alarm
	 */
	
	public void applyTriggerSettings() {
		
		// Turns on only these five flags and leaves the rest as they were. For example, after the
		// push preset, cloud msg and push are still 1 in the upload that follows.
		sensor.setIpuAlarm(1);//ipu alarm
		sensor.setIpu_log(1);//ipu log
		sensor.setIpu_siren(1);//ipu siren
		sensor.setCloud_alarm(1);//cloud alarm
		sensor.setIsc_alarm(1);//app alarm
	
		uploadSensorSettings();
	}
	
	/*
	 * 刷新detect switch显示状态
	 */
	public void refreshDetectionState() {
		
				
		Logger.info(logTag, "clickswitch tempsensor.getDetect_display()="+sensor.getDetect_display());
	    // detect alone drives the settings panel: 1 shows it and any other value hides it. Mode
	    // type 2 is skipped because bindViews already swapped in the disarm panel.
	    int detectState = sensor.getDetect();
		if(detectState == 1) {
			Logger.debug("detect:"+detectState);
			if(ModeInfoFragment.getModeType() != 2) {
				infoLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			Logger.debug("detect:"+detectState);
			if(ModeInfoFragment.getModeType() != 2) {
			infoLayout.setVisibility(View.GONE);
			}
		}

		detectionSwitch.postInvalidate();
		
	}
	
	/*
	 * 根据sensor的设置刷新trigger,push按钮背景颜色
	 */
	public void refreshSwitchColors() {
		// Colors change only when detect is 1, and the ipu siren decides which choice is
		// highlighted. Siren 1 gives trigger the trigger2 background and red text and greys out
		// push; siren 0 does the reverse. If detect is not 1, or the siren is neither 0 nor 1, the
		// previous colors stay.
		int isOpen =sensor.getDetect();
		if(isOpen == 1) {
			if(sensor.getIpu_siren() == 1) {
				triggerIcon.setBackgroundResource(R.drawable.mode_sensor_trigger2);
				pushIcon.setBackgroundResource(R.drawable.mode_sensor_trigger);
				pushText.setTextColor(Color.parseColor("#393939"));    
				triggerText.setTextColor(Color.parseColor("#BA0C2F")); 
			}
		}
		if(isOpen == 1) {
			if(sensor.getIpu_siren() == 0) {
				pushIcon.setBackgroundResource(R.drawable.mode_sensor_trigger2);
				triggerIcon.setBackgroundResource(R.drawable.mode_sensor_trigger);
				pushText.setTextColor(Color.parseColor("#BA0C2F"));    
				triggerText.setTextColor(Color.parseColor("#393939")); 
			}
		}
	
		pushIcon.postInvalidate();
		triggerIcon.postInvalidate();
		pushText.postInvalidate();
		triggerText.postInvalidate();
	}
	

    @Override
	protected void initData(Bundle extra) {
		// Every type other than 1 gets the motion sensor title.
		int type = sensor.getSensorType();
		if(type == 1) {
			setTitle("Contact Sensor");
		}
		else {
			setTitle("Motion Sensor");
		}
	}
	
    
    public void uploadSettings(final String setting) {
    	// The sensor already holds the new flags before this call, and a failed reply only shows a
    	// toast; the flags are not rolled back.
    	DeviceApi.setSensorSettings(device.physical_id, channel, "",setting,  new HttpApi.HttpResultListener() {
			
			@Override
			public void onHttpResult(int result, JSONObject results) {
				// The reply can arrive after the fragment has been detached, and with no context
				// the toast is skipped.
				if(getContext() == null) {
					return;
				}
				if(ResultCodes.isSuccess(result)) {
					Toast.makeText(getContext(), "setting ok", Toast.LENGTH_SHORT).show();
				}
				else {
					Toast.makeText(getContext(), "setting fail", Toast.LENGTH_SHORT).show();
				}
			}
		});
    }

	public void initData() {

		detectionSwitch.setImageResource(R.drawable.bt_on, R.drawable.bt_off, R.drawable.btn_slip);
		detectionSwitch.setPdialog(progressDialog);
		Logger.debug("tempsensor  dectect:"+EditSensorFragment.sensor.getDetect()+"  modeid:"+ModeInfoFragment.getModeType());
		// The switch mirrors detect: 1 is on and any other value is off.
		if(EditSensorFragment.sensor.getDetect() == 1) {
			detectionSwitch.setSwitchState(true);
		}
		else {
			detectionSwitch.setSwitchState(false);
		}
		detectionSwitch.postInvalidate();
		
		if(sensor != null) {
			if (sensor.getName().equals("")) {
			   sensor.getMac();
			}
			else {
				sensor.getName();
			}
		
			//如果是默认模式，手动打开detect开关
			if(ModeInfoFragment.defaultMode){
			 // In the default mode, detect and cloud alarm are set to 1 on the local sensor only;
			 // nothing is uploaded here, and the next upload carries them.
			 sensor.setDetect(1);
			 sensor.setCloud_alarm(1);
	
			 
			}

			refreshDetectionState();
			refreshSwitchColors();	
		

			
			// Types 1 and 2 each get their own trigger title; other types keep the layout's text.
			if(sensor.getSensorType() == 1) {
				triggerTitle.setText(getResources().getString(R.string.modesetting_sensor_trigger_tittle));
			}else if(sensor.getSensorType() == 2) {

				triggerTitle.setText(getResources().getString(R.string.modesetting_sensor_trigger_tittle2));
			}
		}
	}

}
