/*
 * Shows a looping hint of a hand tapping a tip image, and turns on a device's Bluetooth when the
 * user taps the setting text or double-taps near the tip. findDevice searches by physical_id,
 * startPivotBluetooth asks the found device to start Bluetooth, and openBluetoothSettings opens
 * the system Bluetooth screen, with one loadingDialog spanning the steps. A one-thread scheduled
 * executor posts message 1 to animHandler on a fixed delay, and the handler plays four
 * ObjectAnimators in sequence. This fragment, as their listener, swaps the tip image as each one
 * ends. The timer starts in initViews and stops once Bluetooth starts or in onDestroyView.
 */
package com.cydedex.ui.devset.bluetooth;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;

import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@SuppressLint( "ValidFragment" )
public class PivotBluetoothGuideFragment extends BaseFragment implements Animator.AnimatorListener
{

	/**
	 * The hint first plays 1000 ms after the timer starts. Because the task only posts a message,
	 * later plays are about 2000 ms apart, longer than the 400 + 50 + 50 + 400 = 900 ms the four
	 * animators take together.
	 */
	private final long			initialDelayMs	= 1000;
	private final long			periodMs		= 2000;
	private long lastTouchTime = 0;
	/**
	 * Pixel values for the hand's translationY: it moves 30 px down from 70 to 100, and its shake
	 * rises 10 px to 90 and back.
	 */
	private int handStartY	= 70;
	private int handEndY	= 100;

	private ImageView				tipImage = null;
	private TextView				settingText = null;
	private ImageView				handImage = null;
	private ScheduledThreadPoolExecutor	timerExecutor = null;
	private Dialog					loadingDialog = null;
	private DeviceItem				deviceItem = null;
	private DeviceSearcher			bluetoothHelper = null;
	private boolean					searching = false;

	private ObjectAnimator			handMoveUpAnimator = null;

	private ObjectAnimator			handMoveDownAnimator = null;

	private ObjectAnimator			tipShakeUpAnimator = null;

	private ObjectAnimator			tipShakeDownAnimator = null;

	public static PivotBluetoothGuideFragment newInstance( DeviceItem item )
	{
		PivotBluetoothGuideFragment f = new PivotBluetoothGuideFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable( "device_item", item );
		f.setArguments( bundle );
		return f;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		deviceItem = (DeviceItem) serializeFromArguments( "device_item" );
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
		setTitle( R.string.title_devset_povit_bluetooth );
	}

	@Override
	protected void initViews()
	{
		final int screenWidth = ScreenUtil.getScreenWidth( context );
		settingText = (TextView) findViewById( R.id.tv_bluetooth_setting );
		settingText.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				findDevice();
			}
		} );
		tipImage = (ImageView) findViewById( R.id.iv_bluetooth_tip );
		tipImage.setOnTouchListener( new View.OnTouchListener()
		{
			@SuppressLint( "ClickableViewAccessibility" )
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				// x is made window-relative by adding the view's window offset, while y stays
				// relative to the tip view's top.
				int position[] = new int[2];
				v.getLocationInWindow( position );
				int action = event.getAction();
				float x = position[0] + event.getX();
				float y = event.getY();

				// a second tap within one second near the tip's centre counts as a double tap
				if( action == MotionEvent.ACTION_DOWN )
				{
					long touchTemp = System.currentTimeMillis();
					if( touchTemp - lastTouchTime < 1000 )
					{
						// The tap must land within 250 px either side of the screen's horizontal
						// centre and in the view's top 250 px; on a 1080 px screen, x = 700 gives
						// 540 - 700 = -160 and qualifies.
						if( screenWidth / 2 - x > -250 && screenWidth / 2 - x < 250 && y > 0 && y < 250 )
						{
							findDevice();
						}
					}
					// Every down updates the time, so in a quick triple tap the third tap pairs
					// with the second; the searching flag then stops a second search.
					lastTouchTime = touchTemp;
				}
				return false;
			}
		} );
		handImage = (ImageView) findViewById( R.id.iv_bluetooth_hand );
		handImage.setX( screenWidth / 2 );
		handImage.setY( handStartY );

		initAnimators();

		startTipTimer();
	}

	private void initAnimators()
	{
		// All four animators drive the same view and property, and each one starts where the
		// previous one ends, so playing them in order traces down, shake up, shake down, up
		// without jumps.
		handMoveDownAnimator = ObjectAnimator.ofFloat( handImage, "translationY", handStartY, handEndY ).setDuration( 400 );
		tipShakeUpAnimator = ObjectAnimator.ofFloat( handImage, "translationY", handEndY, handEndY - 10 ).setDuration( 50 );
		tipShakeDownAnimator = ObjectAnimator.ofFloat( handImage, "translationY", handEndY - 10, handEndY ).setDuration( 50 );
		handMoveUpAnimator = ObjectAnimator.ofFloat( handImage, "translationY", handEndY, handStartY ).setDuration( 400 );
		handMoveDownAnimator.addListener( this );
		tipShakeUpAnimator.addListener( this );
		tipShakeDownAnimator.addListener( this );
		handMoveUpAnimator.addListener( this );
	}

	protected void findDevice()
	{
		if( searching ) return;
		searching = true;
		loadingDialog = DialogUtil.showLoadingDialog( getContext(), R.string.txt_bluetooth_finding_device );
		bluetoothHelper = new DeviceSearcher();
		bluetoothHelper.searchDevice( deviceItem.physical_id, new DeviceSearcher.OnFindDeviceListener()
		{
			@Override
			public void onFindResult( int errorCode, boolean entry )
			{
				if( ! isUiReady() ) return;
				searching = false;
				if( ResultCodes.isSuccess( errorCode ) && entry )
				{
					startPivotBluetooth();
				}
				else
				{
					if( loadingDialog != null )
						loadingDialog.cancel();
					DialogUtil.showAlertDialog( getContext(), R.string.txt_not_in_lan, R.string.ok );
				}
			}
		} );
	}

	private void startPivotBluetooth()
	{
		if( loadingDialog != null )
		{
			TextView messageView = (TextView) loadingDialog.findViewById( android.R.id.message );
			messageView.setText( R.string.txt_bluetooth_starting_device );
		}
		bluetoothHelper = new DeviceSearcher();
		bluetoothHelper.startBluetooth( deviceItem.physical_id, new DeviceSearcher.OnDeviceOperateListener()
		{

			@Override
			public void onOperateResult( int errorCode, JSONObject responseObject )
			{
				if( ! isUiReady() ) return;
				if( ResultCodes.isSuccess( errorCode ) )
				{
					// On success the hint stops and the hand is hidden before leaving for system
					// settings; on failure the hint keeps running, so the user can try again.
					stopTipTimer();
					handImage.setVisibility( View.GONE );
					openBluetoothSettings();
				}
				else
				{
					if( loadingDialog != null )
						loadingDialog.cancel();
					ToastUtil.showToast( getString( R.string.txt_start_pivot_bluetooth_failed, deviceItem.device_name ) );
				}
			}

		} );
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
		return inflater.inflate( R.layout.fragment_set_bluetooth_pivot, null );
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Shuts the executor down and clears the field, so a later initViews call gets a fresh
		// executor from startTipTimer.
		stopTipTimer();
	}

	/**
	 * new Handler() binds to the looper of the thread that constructs the fragment, so the
	 * animations start on that thread rather than on the executor's thread.
	 */
	@SuppressLint( "HandlerLeak" )
	private final Handler	animHandler	= new Handler()
										{
											@Override
											public void dispatchMessage( Message msg )
											{
												if( msg.what == 1 )
												{
													AnimatorSet set = new AnimatorSet();
													set.playSequentially( handMoveDownAnimator, tipShakeUpAnimator, tipShakeDownAnimator, handMoveUpAnimator );
													set.start();
												}
											}
										};

	/**
	 * Runs on the executor thread and only hands a message to animHandler, so the animators are
	 * started on the handler's thread.
	 */
	private TimerTask		tipTimerTask	= new TimerTask()
											{
												@Override
												public void run()
												{
													Message msg = new Message();
													msg.what = 1;
													animHandler.sendMessage( msg );
												}
											};

	private void startTipTimer()
	{
		// The executor is created lazily, so a restart after stopTipTimer gets a new one; an
		// executor that has been shut down accepts no more tasks.
		if( timerExecutor == null ) timerExecutor = new ScheduledThreadPoolExecutor( 1 );
		if( timerExecutor != null ) timerExecutor.scheduleWithFixedDelay( tipTimerTask, initialDelayMs, periodMs, TimeUnit.MILLISECONDS );
	}

	private void stopTipTimer()
	{
		if( timerExecutor != null ) timerExecutor.shutdownNow();
		timerExecutor = null;
	}

	@Override
	public void onAnimationStart( Animator animation )
	{

	}

	@Override
	public void onAnimationEnd( Animator animation )
	{
		// The tip shows its clicked image after the hand comes down and after the shake settles
		// back. It shows its normal image after the shake rises and after the hand leaves, so each
		// cycle flickers once and ends on the normal image.
		if( animation.equals( handMoveDownAnimator ) || animation.equals( tipShakeDownAnimator ) )
		{
			tipImage.setImageResource( R.drawable.devset_bluetooth_tip_clicked );
		}
		else if( animation.equals( tipShakeUpAnimator ) || animation.equals( handMoveUpAnimator ) )
		{
			tipImage.setImageResource( R.drawable.devset_bluetooth_tip_normal );
		}
	}

	@Override
	public void onAnimationCancel( Animator animation )
	{

	}

	@Override
	public void onAnimationRepeat( Animator animation )
	{

	}

}
