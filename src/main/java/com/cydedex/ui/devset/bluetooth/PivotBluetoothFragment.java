/*
 * Lets the user turn on a device's Bluetooth from a single button: findDevice looks the device up
 * by physical_id, startPivotBluetooth then asks it to start Bluetooth, and openBluetoothSettings
 * opens the system Bluetooth settings screen. Each step is started from the previous step's
 * callback, and one loading dialog held in loadingDialog spans all of them. The success path
 * closes it in openBluetoothSettings, and each failure path cancels it before reporting. The
 * device item must arrive through newInstance, because onCreate reads it back from the arguments
 * under the same key.
 */
package com.cydedex.ui.devset.bluetooth;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PivotBluetoothFragment extends BaseFragment
{

	private LoadingBtn		bluetoothButton			= null;
	private Dialog			loadingDialog			= null;
	private DeviceItem		deviceItem 				= null;
	private DeviceSearcher	bluetoothHelper 		= null;
	/**
	 * Set while a search is pending, so repeated taps start no second search; it is cleared only
	 * when a search result reaches a ready UI.
	 */
	private boolean			searching 				= false;

	public static PivotBluetoothFragment newInstance( DeviceItem item )
	{
		PivotBluetoothFragment f = new PivotBluetoothFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "device_item", item );
		f.setArguments( bundle );
		return f;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		deviceItem = (DeviceItem)serializeFromArguments( "device_item" );
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
		setTitle( R.string.title_devset_povit_bluetooth );
	}

	@Override
	protected void initViews()
	{
		bluetoothButton = (LoadingBtn)findViewById( R.id.config_bluetooth_setting );
		bluetoothButton.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				findDevice();
			}
		} );
	}

	protected void findDevice()
	{
		if( searching ) return;
		searching = true;
		loadingDialog = DialogUtil.showLoadingDialog( getContext(),  R.string.txt_bluetooth_finding_device  );
		bluetoothHelper = new DeviceSearcher();
		bluetoothHelper.searchDevice( deviceItem.physical_id, new DeviceSearcher.OnFindDeviceListener()
		{
			@Override
			public void onFindResult( int errorCode, boolean entry )
			{
				// Results that arrive after the UI is gone are dropped without touching views,
				// which also leaves searching set.
				if( ! isUiReady() ) return;
				searching = false;
				// Both a success code and a true entry flag are required; a success code with
				// entry false is handled like a failed search and shows the not-in-LAN alert.
				if( ResultCodes.isSuccess( errorCode ) && entry )
				{
					startPivotBluetooth();
				}
				else
				{
					if( loadingDialog != null )	loadingDialog.cancel();
					DialogUtil.showAlertDialog( getContext(), R.string.txt_not_in_lan, R.string.ok );
				}
			}
		} );
	}
	
	private void startPivotBluetooth()
	{
		// The same loading dialog stays open through both steps and only its text changes. This
		// relies on its layout having the message view.
		if( loadingDialog != null )
		{
			TextView messageView = (TextView) loadingDialog.findViewById( android.R.id.message );
			messageView.setText( R.string.txt_bluetooth_starting_device );
		}
		bluetoothHelper = new DeviceSearcher();
		bluetoothHelper.startBluetooth( deviceItem.physical_id, new DeviceSearcher.OnDeviceOperateListener() {

			@Override
			public void onOperateResult( int errorCode, JSONObject responseObject )
			{
				if( ! isUiReady() ) return;
				// On success the dialog is closed by openBluetoothSettings; only the failure
				// branch cancels it here.
				if( ResultCodes.isSuccess( errorCode ) )
				{
					openBluetoothSettings();
				}
				else
				{
					if( loadingDialog != null )	loadingDialog.cancel();
					ToastUtil.showToast( getString(R.string.txt_start_pivot_bluetooth_failed, deviceItem.device_name ) );
				}
			}

		});
	}
	
	private void openBluetoothSettings()
	{
		if( loadingDialog != null ) loadingDialog.cancel();
		Intent bluetoothSet = new Intent( Settings.ACTION_BLUETOOTH_SETTINGS );
		context.startActivity( bluetoothSet );
	}

	@Override
	protected View createView( LayoutInflater inflater, ViewGroup container )
	{
		// Type 7 gets the ipc layout and every other type gets the pt layout; both must contain
		// config_bluetooth_setting, since initViews looks that button up and uses it
		// unconditionally.
		if( deviceItem.type() != 7 )
			return inflater.inflate( R.layout.fragment_set_bluetooth_pt, null );
		else
			return inflater.inflate( R.layout.fragment_set_bluetooth_ipc, null );
	}
}
