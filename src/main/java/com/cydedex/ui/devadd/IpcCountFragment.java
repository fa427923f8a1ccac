/*
 * Page where the user picks how many devices to add, from 1 to 255, before Wi-Fi configuration.
 * The title follows the status's add type. Submitting stores the count in totalDeviceCount and
 * opens Wi-Fi configuration with the same status object.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;

/**
 * 
 * IPC设备数量页面
 * 
 */
@SuppressLint("ValidFragment")
public class IpcCountFragment extends AddDeviceFragment2 {
	
	private int						count			= 1;
	protected View					submitButton;
	protected View					plusButton;
	protected View					minusButton;
	protected TextView				countText;
	
	public static IpcCountFragment newInstance(AddDeviceStatus status) {
		Logger.trace();
		IpcCountFragment fragment	= new IpcCountFragment();
		Bundle bundle 				= new Bundle();
		bundle.putSerializable("status_info", status);
		fragment.setArguments(bundle);

		return fragment;
	}
	
	@Override
	protected void initViews() {
		// Only the wireless, smart kit and accessory types get a title from this page; other add
		// types get none here.
		if (returnStatus.isWireless()) {
			setTitle(R.string.title_adddev_add_wireless);
		}
		else if (returnStatus.isSmartKit()) {
			setTitle(R.string.title_adddev_add_smart_kit);
		}
		else if (returnStatus.isAccessory()) {
			setTitle(R.string.title_adddev_add_accessory);
		}
		
		
		submitButton	= findViewById(R.id.btn_submit);
		plusButton		= findViewById(R.id.iv_plus);
		minusButton		= findViewById(R.id.iv_minus);
		countText		= (TextView) findViewById(R.id.tv_count);
		countText.setText("" + count);
		
		submitButton.setOnClickListener(clickListener);
		plusButton.setOnClickListener(clickListener);
		minusButton.setOnClickListener(clickListener);
	}
	
	@Override
	protected void initData(Bundle extra) {
	}
	
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.devadd_fragment_ipc_count, null);
	}
	
	final View.OnClickListener clickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_submit: {
				// Written just before navigating, so the next page reads the final count.
				returnStatus.totalDeviceCount	= count;
				startFragment(WifiConfigFragment.newInstance(returnStatus), true);
				break;
			}
			case R.id.iv_minus:{
				
				if (1 < count) {
					count--;
					countText.setText("" + count);
				}
				
				break;
			}
			case R.id.iv_plus:{
				
				// The upper bound is 255, and the minus case keeps the lower bound at 1; taps at
				// either bound leave the count and its text unchanged.
				if (count < 255) {
					count++;
					countText.setText("" + count);
				}
				
				break;
			}
			default:
				break;
			}
		}
	};
}
