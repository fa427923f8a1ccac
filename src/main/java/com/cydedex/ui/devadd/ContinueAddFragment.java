/*
 * Page shown after a device is added that lets the user either finish or add more. A counter picks
 * how many, from 1 up to the device's channel count. Continue stores that number in
 * totalDeviceCount and opens Wi-Fi configuration with the same status object. The channel limit
 * arrives asynchronously from DeviceManager during onCreate.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.Logger;

/**
 * 
 * IPC继续添加页面
 * 
 */
@SuppressLint("ValidFragment")
public class ContinueAddFragment extends AddDeviceFragment2 {
	
	private View					finishButton;
	private View					continueButton;
	private View					plusButton;
	private View					minusButton;
	private TextView				countText;
	private int						currentCount	= 1;
	/**
	 * Stays 0 until the lookup in onCreate returns a device, so until then the plus button cannot
	 * raise the count above 1.
	 */
	private int						maxChannelCount;
	
	public static ContinueAddFragment newInstance(AddDeviceStatus status) {
		Logger.trace();
		ContinueAddFragment fragment	= new ContinueAddFragment();
		Bundle bundle 					= new Bundle();
		bundle.putSerializable("status_info", status);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	protected void initViews() {
		
		finishButton	= findViewById(R.id.btn_finish);
		continueButton	= findViewById(R.id.btn_continue);
		plusButton		= findViewById(R.id.iv_plus);
		minusButton		= findViewById(R.id.iv_minus);
		countText		= (TextView) findViewById(R.id.tv_count);
		countText.setText("" + currentCount);
		
		finishButton.setOnClickListener(clickListener);
		continueButton.setOnClickListener(clickListener);
		plusButton.setOnClickListener(clickListener);
		minusButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void initData(Bundle extra) {
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.devadd_fragment_continue_ipc, null);
	}
	
	final View.OnClickListener clickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_finish:{
				finishActivity();
				break;
			}
			case R.id.btn_continue: {
				// The count is written into the status object that is passed on, so the next page
				// reads it.
				returnStatus.totalDeviceCount	= currentCount;
				startFragment(WifiConfigFragment.newInstance(returnStatus), true);
				break;
			}
			case R.id.iv_minus:{
				
				if (1 < currentCount) {
					currentCount--;
					countText.setText("" + currentCount);
				}
				
				break;
			}
			case R.id.iv_plus:{
				
				// The upper bound is the device's channel count; for example, with 4 channels the
				// counter stops at 4.
				if (currentCount < maxChannelCount) {
					currentCount++;	
					countText.setText("" + currentCount);
				}
				
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs after super.onCreate, which sets returnStatus from the arguments. A null device
		// leaves maxChannelCount at 0.
		DeviceManager.getInstance().getDeviceById(returnStatus.devId, new DeviceManager.DeviceItemCallback() {
			
			@Override
			public void onResult(DeviceItem device) {
				if (device!= null) {
					maxChannelCount	= device.channelCount();
				}

			}
		});
	}
}
