/*
 * Final naming step for devices found on the LAN. It lists each found device with an icon and an
 * editable name, takes one shared password, and registers all devices in a single
 * DeviceManager.addDevices call. Per-item text watchers write typed names back into DeviceNameItem
 * objects. Next refuses to submit until every row has a non-blank name. On success the devices are
 * handed to the activity and the flow branches on the status's kit bits.
 */
package com.cydedex.ui.devadd.lan;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.data.TimeZoneItem;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.api.AccountApi;
import com.cydedex.manager.DeviceManager;
import com.cydedex.manager.TimeZoneApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CryptoUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.ScrollableListView;
import com.cydedex.ui.adapter.BaseListAdapter;
import com.cydedex.ui.adapter.ViewHolder;
import com.cydedex.ui.devadd.AddDeviceActivity;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.kit.KitSetupFragment;
import com.cydedex.ui.devadd.qrcode.DeviceAddedFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class NameDevicesFragment extends AddDeviceFragment2 implements OnClickListener
{

	/**
	 * Pairs one found device with the name typed for it; deviceName stays null until the field is
	 * edited and then holds the trimmed text.
	 */
	public static class DeviceNameItem
	{
		public AddDevInfo devInfo;
		public String     deviceName = null;

		public DeviceNameItem( AddDevInfo add_info )
		{
			devInfo = add_info;
		}
	}

	private class NameDevicesAdapter extends BaseListAdapter<DeviceNameItem>
	{
		/**
		 * Keeps one watcher per item, reused across rebinds; DeviceNameItem has no equals or
		 * hashCode override, so keys compare by identity.
		 */
		final HashMap<DeviceNameItem , NameTextWatcher> watcherMap = new HashMap<DeviceNameItem, NameTextWatcher>();

		public NameDevicesAdapter( Context context , List<DeviceNameItem> list )
		{
			super( context , list , R.layout.devadd_item_name_lan_ipc );
		}

		private NameTextWatcher getWatcher( DeviceNameItem item )
		{
			NameTextWatcher watcher = null;
			if( item != null ) {
				if( watcherMap.containsKey( item ) ) {
					watcher = watcherMap.get( item );
				}
				else {
					watcher = new NameTextWatcher( item );
					watcherMap.put( item , watcher );
				}
			}
			return watcher;
		}
		
		private void bindIcon( SimpleDraweeView icon_view , AddDevInfo add_info )
		{
			if( add_info.isNvr() ) {
				icon_view.setActualImageResource( R.drawable.dev_icon_nvr );
			}
			else if( add_info.isDvr() ) {
				icon_view.setActualImageResource( R.drawable.dev_icon_dvr );
			}
			else {
				icon_view.setActualImageResource( R.drawable.dev_icon_ipc );
			}
			// A remote image is then requested from devPicUrl when it is set, otherwise from
			// iconUrl().
			if( add_info.devPicUrl != null ) {
				ImageLoader.setViewImage( ImageUrls.buildUrl( add_info.devPicUrl ) , icon_view );
			} else {
				ImageLoader.setViewImage( ImageUrls.buildUrl( add_info.iconUrl() ) , icon_view );
			}
		}

		@Override
		public void bindView( ViewHolder holder , DeviceNameItem item , DeviceNameItem previousItem )
		{
			// Rebinding is skipped when the row already shows this item, so the field and its
			// watcher are left untouched.
			if( item != previousItem ) {
				SimpleDraweeView icon_view = (SimpleDraweeView) holder.findViewById( R.id.iv_dev_icon );
				EditText name_editor = (EditText) holder.findViewById( R.id.edit_name );
				bindIcon( icon_view , item.devInfo );
				name_editor.setHint( NameDevicesFragment.this.getString( R.string.txt_adddev_devid_prefix, item.devInfo.device_id ) );
				NameTextWatcher watcher = getWatcher( item );
				NameTextWatcher oldWatcher = (NameTextWatcher) name_editor.getTag();
				// The old watcher must be removed before setText, or setText would fire it and
				// overwrite the previously bound item's name with this item's text.
				if( oldWatcher != null ) {
					name_editor.removeTextChangedListener( oldWatcher );
				}
				name_editor.setTag( watcher );
				name_editor.setText( item.deviceName );
				name_editor.addTextChangedListener( watcher );
			}
		}
	}

	static class NameTextWatcher implements TextWatcher
	{
		private DeviceNameItem item;

		public NameTextWatcher( DeviceNameItem item )
		{
			this.item = item;
		}

		@Override
		public void afterTextChanged( Editable editable )
		{
			// Trimming means a field holding only spaces stores an empty name, which
			// allNamesFilled treats as missing; for example "  Door " is saved as "Door".
			item.deviceName = editable.toString().trim();
		}

		@Override
		public void beforeTextChanged( CharSequence charSequence , int i , int i1 , int i2 )
		{
		}

		@Override
		public void onTextChanged( CharSequence charSequence , int i , int i1 , int i2 )
		{
		}
	}

	private ArrayList<AddDevInfo>  addDevInfoList = null;
	private View                   nextButton;
	private ScrollableListView     deviceListView;
	private EditText               passwordEdit;
	private NameDevicesAdapter     adapter;

	/**
	 * Stays null until the asynchronous lookup started in initData succeeds; until then devices
	 * are sent with an empty time zone.
	 */
	private TimeZoneItem selectedTimeZone = null;

	public static NameDevicesFragment newInstance( AddDeviceStatus status , ArrayList<AddDevInfo> list )
	{
		NameDevicesFragment fragment = new NameDevicesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "status_info" , status );
		bundle.putParcelableArrayList( "extra_add_info_list" , list );
		fragment.setArguments( bundle );
		return fragment;
	}

	/**
	 * Posts the JSON for all rows in one request behind a loading dialog; if DeviceManager has no
	 * instance, nothing is sent and no dialog appears.
	 */
	private void addDevices()
	{
		String json_data = buildDevicesJson();
		DeviceManager devMgr = DeviceManager.getInstance();
		if( devMgr != null ) {
			final Dialog dialog = DialogUtil.showLoadingDialog( context );
			devMgr.addDevices( true , json_data , new DeviceManager.AddDeviceCallback() {
				@Override
				public void onResult( int result , List<DeviceManager.DeviceResult> resultList , JSONObject object )
				{
					// If the fragment is no longer ready when the result arrives, the callback
					// returns without touching the UI.
					if( !isUiReady() ) {
						return;
					}
					dialog.dismiss();
					if( ResultCodes.isSuccess( result ) ) {
						goToNextStep();
					}
					else {
						ToastUtil.showToast( ResultCodes.getErrorMessage( result ) );
					}
				}
			} );
		}
	}

	/**
	 * Builds one JSON object per row with physical_id, device_name, time_zone and local_pwd,
	 * adding device_mac only when the device has one; every row shares the same password and time
	 * zone.
	 */
	private String buildDevicesJson()
	{
		JSONArray array = new JSONArray();
		String passwd = getLocalPassword();
		try {
			for( DeviceNameItem item : adapter.getData() ) {
				// An empty name aborts the whole build with null rather than producing a partial
				// list.
				if( TextUtils.isEmpty( item.deviceName ) ) {
					return null;
				}
				JSONObject object = new JSONObject();
				object.put( "physical_id" , item.devInfo.device_id );
				object.put( "device_name" , item.deviceName );
				object.put( "time_zone" , getTimeZoneId() );
				object.put( "local_pwd" , passwd );
				if( !TextUtils.isEmpty( item.devInfo.device_mac ) ) {
					object.put( "device_mac" , item.devInfo.device_mac );
				}
				array.put( object );
			}
		}
		catch( Exception e ) {
			// A JSON error is logged and whatever array was built up to that point is returned.
			e.printStackTrace();
		}
		return array.toString();
	}


	/**
	 * An empty password field falls back to AccountApi's default password; any typed value is
	 * passed through CryptoUtils.encode before being sent.
	 */
	private String getLocalPassword()
	{
		String password = passwordEdit.getText().toString();
		if( TextUtils.isEmpty( password ) ) {
			password = AccountApi.getDefaultPassword();
		}
		else {
			password = CryptoUtils.encode( password );
		}
		return password;
	}

	private String getTimeZoneId()
	{
		if( selectedTimeZone == null ) {
			return "";
		}
		return selectedTimeZone.getTimezone();
	}

	private void goToNextStep()
	{
		// Runs before navigation, so the activity holds the added devices before the next screen
		// starts.
		passDevicesToActivity();
		// Bit 0 sets isTapPowerUp and bit 1 sets isAlarmConfigure. A mask of 2 opens
		// KitSetupFragment, while 0 or 4 sets neither and opens DeviceAddedFragment.
		int newMask = returnStatus.kit_type_bit;
		boolean isTapPowerUp = ((newMask & 1) != 0) ? true : false;
		boolean isAlarmConfigure = ((newMask & 2) != 0) ? true : false;
		// kit devices continue with the kit setup flow
		if( isTapPowerUp || isAlarmConfigure ) {
			AddDeviceFragment2 fragment = KitSetupFragment.newInstance( returnStatus );
			startFragment( fragment , true );
		}else {
			AddDeviceFragment2 fragment = DeviceAddedFragment.newInstance( returnStatus );
			startFragment( fragment , true );
		}
	}
	
	/**
	 * Returns false at the first row whose name is null or empty; an empty list counts as filled.
	 */
	private boolean allNamesFilled()
	{
		boolean filled = true;
		for( DeviceNameItem item : adapter.getData() ) {
			if( TextUtils.isEmpty( item.deviceName ) ) {
				filled = false;
				break;
			}
		}
		return filled;
	}

	private void checkNamesThenAdd()
	{
		if( !allNamesFilled() ) {
			ToastUtil.showToast( R.string.txt_adddev_device_name_empty );
		}
		else {
			addDevices();
		}
	}

	private void passDevicesToActivity()
	{
		AddDeviceActivity activity = (AddDeviceActivity) getActivity();
		activity.addExcludedDevices( addDevInfoList );
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
		// The lookup is asynchronous. On success it picks the entry matching the phone's default
		// TimeZone; a failed or null result leaves selectedTimeZone null.
		TimeZoneApi.requestTimeZones( new TimeZoneApi.TimeZoneCallback() {
			@Override
			public void onResult( int resultCode , List<TimeZoneItem> list )
			{
				if( !isUiReady() ) {
					return;
				}
				if( ResultCodes.isSuccess( resultCode ) && list != null ) {
					selectedTimeZone = TimeZoneApi.findTimeZone( list , TimeZone.getDefault() );
				}
			}
		} );
	}

	@Override
	protected void initViews()
	{
		setTitle( R.string.txt_home_add_device );
		deviceListView = (ScrollableListView) findViewById( R.id.lv_device_list );
		passwordEdit = (EditText) findViewById( R.id.edit_device_password );
		nextButton = findViewById( R.id.tv_next );
		nextButton.setOnClickListener( this );
		List<DeviceNameItem> list = new ArrayList<DeviceNameItem>();
		// A null or empty device list yields an empty adapter, which allNamesFilled then treats as
		// filled.
		if( !CommonUtils.isEmpty( addDevInfoList ) ) {
			for( AddDevInfo add_info : addDevInfoList ) {
				list.add( new DeviceNameItem( add_info ) );
			}
		}
		adapter = new NameDevicesAdapter( context , list );
		deviceListView.setAdapter( adapter );
	}

	@Override
	protected View createView( LayoutInflater inflater , ViewGroup container )
	{
		return inflater.inflate( R.layout.devadd_lan_name_devices , null );
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() ) {
		case R.id.tv_next: {
			checkNamesThenAdd();
		} break;
		}
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// initViews builds the adapter from this list, so it must be read before the views are set
		// up.
		addDevInfoList = parcelableArrayListFromArguments( "extra_add_info_list" );
	}
}
