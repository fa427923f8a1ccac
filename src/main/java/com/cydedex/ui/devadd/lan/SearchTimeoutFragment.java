/*
 * Shown when a device search times out, offering a retry. The try-again button re-checks Wi-Fi
 * and, if it is connected, starts a fresh SearchDevicesFragment with the current status; otherwise
 * it shows an alert asking the user to join a wireless network.
 */
package com.cydedex.ui.devadd.lan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

public class SearchTimeoutFragment extends AddDeviceFragment2 implements OnClickListener
{
	/**
	 * Stores the status under "status_info" in the arguments, matching the other fragments of this
	 * flow.
	 */
	public static SearchTimeoutFragment newInstance( AddDeviceStatus info )
	{
		SearchTimeoutFragment fragment = new SearchTimeoutFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "status_info" , info );
		fragment.setArguments( bundle );
		return fragment;
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
	}

	private View tryAgainButton;

	private void showSearchDevices()
	{
		AddDeviceFragment2 fragment = SearchDevicesFragment.newInstance( returnStatus );
		startFragment( fragment , true );
	}

	@Override
	protected void initViews()
	{
		setTitle( R.string.txt_home_add_device );
		tryAgainButton = findViewById( R.id.tv_try_again );
		tryAgainButton.setOnClickListener( this );
	}

	@Override
	protected View createView( LayoutInflater inflater , ViewGroup container )
	{
		return inflater.inflate( R.layout.devadd_lan_search_timeout , null );
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() ) {
		case R.id.tv_try_again:
			// Applies the same check as the Next button before the first search: a new search
			// screen is only opened while Wi-Fi is connected.
			if( CommonUtils.isWifiConnected( context ) ) {
				showSearchDevices();
			}
			else {
				DialogUtil.showAlertDialog( context , R.string.dlg_txt_connect_to_wireless_network , R.string.ok );
			}
			break;
		}
	}
}
