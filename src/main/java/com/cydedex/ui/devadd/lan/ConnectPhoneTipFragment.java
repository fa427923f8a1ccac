/*
 * Shows a tip screen in the add-device flow whose Next button depends on Wi-Fi. When Wi-Fi is
 * connected, it opens SearchDevicesFragment carrying the same status object. Otherwise it shows an
 * alert and stays on this screen.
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

public class ConnectPhoneTipFragment extends AddDeviceFragment2 implements OnClickListener
{

	/**
	 * Builds the fragment with the status serialized under "status_info", the key every fragment
	 * in this package uses, so the status is kept in the arguments across fragment recreation.
	 */
	public static ConnectPhoneTipFragment newInstance( AddDeviceStatus info )
	{
		ConnectPhoneTipFragment fragment = new ConnectPhoneTipFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "status_info" , info );
		fragment.setArguments( bundle );
		return fragment;
	}

	private View nextButton;

	@Override
	protected void initData( Bundle savedInstanceState )
	{
	}

	private void showSearchDevices()
	{
		AddDeviceFragment2 fragment = SearchDevicesFragment.newInstance( returnStatus );
		startFragment( fragment , true );
	}

	@Override
	protected void initViews()
	{
		setTitle( R.string.txt_home_add_device );
		nextButton = findViewById( R.id.tv_next );
		nextButton.setOnClickListener( this );
	}


	@Override
	protected View createView( LayoutInflater inflater , ViewGroup container )
	{
		return inflater.inflate( R.layout.devadd_lan_connect_phone_tip , null );
	}

	@Override
	public void onClick( View view )
	{
		switch( view.getId() ) {
		case R.id.tv_next:
			// Without Wi-Fi the alert is the only effect and no navigation happens, so the user
			// can press Next again after connecting.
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
