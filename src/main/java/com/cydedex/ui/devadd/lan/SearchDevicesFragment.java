/*
 * Waiting screen shown while the activity searches for devices. It asks the activity to schedule
 * its timeouts and spins an icon. It leaves when an event message arrives: to
 * SearchTimeoutFragment on code 336, or to NameDevicesFragment with the activity's pending devices
 * on code 337.
 */
package com.cydedex.ui.devadd.lan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cydedex.R;
import com.cydedex.library.event.EventMessage;
import com.cydedex.ui.devadd.AddDeviceActivity;
import com.cydedex.ui.devadd.AddDeviceFragment2;

public class SearchDevicesFragment extends AddDeviceFragment2
{
	private ImageView powerUpAnim;

	public static SearchDevicesFragment newInstance( AddDeviceStatus info )
	{
		SearchDevicesFragment fragment = new SearchDevicesFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "status_info" , info );
		fragment.setArguments( bundle );
		return fragment;
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
		AddDeviceActivity activity = (AddDeviceActivity) getActivity();
		// Timeouts are scheduled each time this fragment initializes its data, so a retry from the
		// timeout screen starts a new timed search.
		activity.scheduleTimeouts();
		// onResume dereferences this view, so it must be found before the fragment resumes.
		powerUpAnim = (ImageView) findViewById( R.id.iv_power_up_anim );
	}

	@Override
	protected void initViews()
	{
		setTitle( R.string.txt_home_add_device );
	}

	@Override
	protected View createView( LayoutInflater inflater , ViewGroup container )
	{
		return inflater.inflate( R.layout.devadd_lan_search_devices , null );
	}

	@Override
	protected void onMessage( EventMessage msg )
	{
		switch (msg.what) { 
		case 336: {
			// search timed out
			AddDeviceFragment2 fragment = SearchTimeoutFragment.newInstance( returnStatus );
			startFragment( fragment , true );
		} break;
		case 337: {
			// devices found
			AddDeviceFragment2 fragment = NameDevicesFragment.newInstance( returnStatus , ((AddDeviceActivity)getActivity()).getPendingDevices() );
			startFragment( fragment , true );
		} break;
		}
	}

	protected boolean isAllowBack()
	{
		return true;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Rotates one full turn about the view's center every 2000 ms, repeating forever at
		// constant speed after a 10 ms start delay.
		RotateAnimation anim = new RotateAnimation( 0 , 360f , Animation.RELATIVE_TO_SELF , 0.5f , Animation.RELATIVE_TO_SELF , 0.5f );
		anim.setInterpolator( new LinearInterpolator() );
		anim.setDuration( 2000 );
		anim.setRepeatCount( Animation.INFINITE );
		anim.setFillAfter( true );
		anim.setStartOffset( 10 );
		powerUpAnim.setAnimation( anim );
	}
}
