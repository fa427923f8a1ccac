/*
 * Edits a device's buzzer settings: it shows and saves how long the buzzer sounds, lets the user
 * test the buzzer, and opens TriggerDeviceFragment. The duration is picked from 10 to 120 in steps
 * of ten on a NumberPicker that replaces the test button while it is open, and confirm saves it
 * through DeviceManager.setDeviceParam under buzzer_last. Testing goes through
 * DeviceAccSetEngine.setBuzzer, sending 1 to activate and 2 to stop, and results of type 26 in
 * onAccSetResult move buzzerState from idle to activating to buzzing. A back press while not idle
 * asks for confirmation before stopping, and onDestroy sends the stop request for any non-idle
 * state.
 */
package com.cydedex.ui.devset.buzzer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DeviceAccSetEngine;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.devset.buzzer2.TriggerDeviceFragment;

@SuppressLint( "ValidFragment" )
public class BuzzerSettingFragment extends BaseFragment implements View.OnClickListener, DeviceAccSetEngine.AccSetListener
{
	private Dialog						loadingDialog	= null;
	private Dialog						activatingDialog;

	private DeviceItem						deviceItem;
	private DeviceAccSetEngine			accSetEngine;
	private DeviceManager					settingsManager;

	private ScrollView						scrollView;
	private TextView						activateTipsText;
	private ImageView						backgroundImage;

	private TextTextItemView				triggerDeviceItem;

	private TextTextItemView				buzzingLastItem;
	private View							buzzerTestContainer;
	private LoadingBtn						testBuzzerButton;

	private LinearLayout					pickerContainer;
	private NumberPicker					durationPicker;
	private View							cancelButton;
	private View							confirmButton;
	/**
	 * The last confirmed duration. Cancel restores the row text from it, and confirm replaces it
	 * with the picked value before saving.
	 */
	private int 							currentBuzzerValue = 0;
	/**
	 * Display strings for picker indexes 0 to 11, filled in initViews as "10" to "120"; confirm
	 * parses the chosen one back to a number.
	 */
	private String[]						valuesArray = new String[12];
	
	// 0 = idle, 1 = activating, 2 = buzzing
	private int 							buzzerState = 0;

	public static BuzzerSettingFragment newInstance( DeviceItem deviceItem )
	{
		BuzzerSettingFragment f = new BuzzerSettingFragment();

		Bundle args = new Bundle();
		args.putSerializable( "device_item", deviceItem );
		f.setArguments( args );

		return f;
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		deviceItem = (DeviceItem) getArguments().getSerializable( "device_item" );

		accSetEngine = new DeviceAccSetEngine( deviceItem.physical_id );
		accSetEngine.setListener( this );
	}

	@Override
	protected void initData( Bundle savedInstanceState )
	{
		setTitle( R.string.txt_setting_buzzer_setting_title );
	}

	@Override
	protected void initViews()
	{
		settingsManager = DeviceManager.getInstance();
		// round the duration up to the next multiple of ten
		int tempValue = deviceItem.buzzer_last;
		if( tempValue % 10 != 0 )
		{
			// For example 25 becomes 30 and 40 stays 40, so that buzzer_last / 10 - 1 gives a
			// picker index that matches a displayed value. The rounded value is written back into
			// deviceItem, which is also what TriggerDeviceFragment receives.
			deviceItem.buzzer_last = ( tempValue / 10 + 1 ) * 10;
		}
		scrollView = (ScrollView) findViewById( R.id.scroll_view );
		backgroundImage = (ImageView) findViewById( R.id.iv_bg );
		triggerDeviceItem = (TextTextItemView) findViewById( R.id.ittav_trigger_device );

		buzzingLastItem = (TextTextItemView) findViewById( R.id.ittv_buzzing_last_for );
		buzzerTestContainer = findViewById( R.id.ctv_test_buzzer_container );
		testBuzzerButton = (LoadingBtn) findViewById( R.id.ctv_test_buzzer );
		pickerContainer = (LinearLayout) findViewById( R.id.number_picker_container );
		durationPicker = (NumberPicker) findViewById( R.id.number_picker );
		cancelButton = findViewById( R.id.cancel );
		confirmButton = findViewById( R.id.confirm );
		activateTipsText = (TextView) findViewById( R.id.buzzer_activate_tips );

		ViewGroup.LayoutParams backgroundParams = backgroundImage.getLayoutParams();
		// Keeps the background at a 640:478 ratio of the screen width; a 1080 px wide screen gives
		// 1080 * 478 / 640.0 = 806.6, which is truncated to 806.
		backgroundParams.height = (int) ( ScreenUtil.getScreenWidth( getContext() ) * 478 / 640.0 );
		backgroundImage.setLayoutParams( backgroundParams );

		bindClickListeners();

		pickerContainer.setVisibility( View.GONE );

		for( int i = 0; i < 12; i++ )
		{
			valuesArray[i] = String.valueOf( ( i + 1 ) * 10 );
		}

		durationPicker.setDisplayedValues( valuesArray );
		durationPicker.setMinValue( 0 );
		durationPicker.setMaxValue( 11 );
		// Maps the duration to its index: 30 gives 30 / 10 - 1 = 2, which displays "30".
		durationPicker.setValue( ( deviceItem.buzzer_last / 10 ) - 1 );
		durationPicker.setOnValueChangedListener( new NumberPicker.OnValueChangeListener()
		{

			@Override
			public void onValueChange( NumberPicker picker, int oldVal, int newVal )
			{
				buzzingLastItem.setValueText( getResources().getString( R.string.txt_settting_buzzing_last_for_default_time, valuesArray[durationPicker.getValue()] ) );
			}
		} );
		buzzingLastItem.setValueText( getResources().getString( R.string.txt_settting_buzzing_last_for_default_time, String.valueOf( deviceItem.buzzer_last ) ) );
		currentBuzzerValue = deviceItem.buzzer_last;
	}

	private void bindClickListeners()
	{
		triggerDeviceItem.setOnClickListener( this );
		buzzingLastItem.setOnClickListener( this );
		testBuzzerButton.setOnClickListener( this );
		cancelButton.setOnClickListener( this );
		confirmButton.setOnClickListener( this );
	}

	@Override
	public void onAccSetResult( int type, boolean result, String message )
	{
		// Every engine result, of any type, dismisses loadingDialog, the dialog opened by
		// saveBuzzerDuration.
		if( loadingDialog != null ) loadingDialog.dismiss();
		switch( type )
		{
		case 26:
			if( result )
			{
				// A success moves activating to buzzing, shows the tips and turns the button into
				// a stop button. It moves buzzing back to idle with the test button restored. A
				// success in the idle state changes nothing.
				if( buzzerState == 1 )
				{
					buzzerState = 2;
					activateTipsText.setVisibility( View.VISIBLE );
					testBuzzerButton.setText( R.string.txt_btn_stop_the_buzzer );
					testBuzzerButton.setBackground( getResources().getDrawable( R.drawable.item_click_selector_orange_gray_with_radius ) );
					if( activatingDialog != null )	activatingDialog.dismiss();
				}
				else if( buzzerState == 2 )
				{
					buzzerState = 0;
					activateTipsText.setVisibility( View.INVISIBLE );
					testBuzzerButton.setText( R.string.txt_setting_test_buzzer );
					testBuzzerButton.setBackground( getResources().getDrawable( R.drawable.item_click_selector_accent_gray_with_radius ) );
				}
			}
			else
			{
				// Any failure returns to idle and closes the activating dialog, whatever the
				// previous state was.
				buzzerState = 0;
				if( activatingDialog != null ) activatingDialog.dismiss();
				ToastUtil.showToast( R.string.errcode_100100107 );
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected View createView( LayoutInflater inflater, ViewGroup container )
	{
		return inflater.inflate( R.layout.fragment_buzzer_setting, null );
	}

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
		case R.id.ittav_trigger_device:
			startFragment( TriggerDeviceFragment.newInstance( deviceItem ) );
			break;

		case R.id.ctv_test_buzzer:
			toggleBuzzer();
			break;

		case R.id.ittv_buzzing_last_for:
			buzzingLastItem.getValueView().setTextColor( getResources().getColor( R.color.text_color_accent ) );
			buzzerTestContainer.setVisibility( View.GONE );
			pickerContainer.setVisibility( View.VISIBLE );
			// Posted so the scroll to the bottom happens once the newly shown picker is part of
			// the laid-out content.
			new Handler( Looper.getMainLooper() ).post( new Runnable()
			{
				@Override
				public void run()
				{
					scrollView.fullScroll( ScrollView.FOCUS_DOWN );
				}
			} );
			break;

		case R.id.cancel:
			pickerContainer.setVisibility( View.GONE );
			buzzerTestContainer.setVisibility( View.VISIBLE );
			// Cancel reverts the row to the last confirmed value but leaves the picker where it
			// was scrolled.
			buzzingLastItem.setValueText( getResources().getString( R.string.txt_settting_buzzing_last_for_default_time, String.valueOf( currentBuzzerValue ) ) );
			buzzingLastItem.getValueView().setTextColor( getResources().getColor( R.color.text_color_gray ) );
			break;
			
		case R.id.confirm:
			pickerContainer.setVisibility( View.GONE );
			buzzerTestContainer.setVisibility( View.VISIBLE );
			buzzingLastItem.setValueText( getResources().getString( R.string.txt_settting_buzzing_last_for_default_time, valuesArray[durationPicker.getValue()] ) );
			// For example, index 4 displays "50", which parses to 50 and becomes the value sent to
			// the device.
			currentBuzzerValue = Integer.parseInt( valuesArray[durationPicker.getValue()] );
			// Only currentBuzzerValue and the device parameter change here; deviceItem.buzzer_last
			// keeps its old value.
			saveBuzzerDuration();
			break;

		default:
			break;
		}
	}
	
	private void toggleBuzzer()
	{
		switch( buzzerState )
		{
		case 0:
			// Starting needs confirmation; only the positive button sets the activating state,
			// opens activatingDialog and sends 1.
			DialogUtil.showConfirmDialog( getContext(), R.string.txt_buzzer_dialog_content, R.string.cancel, R.string.ok, true, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					if( which == DialogInterface.BUTTON_POSITIVE )
					{
						buzzerState = 1;
						activatingDialog = DialogUtil.showLoadingDialog( getContext(), R.string.buzzer_activating );
						accSetEngine.setBuzzer( 1, "" );
					}
				}
			} );
			break;

		// While activation is pending, further taps are ignored, so no second request is sent.
		case 1:
			break;
		case 2:
			accSetEngine.setBuzzer( 2, "" );
			break;
		}
	}
	
	private void saveBuzzerDuration()
	{
		loadingDialog = DialogUtil.showLoadingDialog( getActivity() );
		settingsManager.setDeviceParam( deviceItem, "buzzer_last", currentBuzzerValue, new DeviceCallbacks.ResultListener()
		{
			@Override
			public void onResult( int resultCode )
			{
				// Toasts are shown whatever the fragment's state, but the row colour is reset only
				// while the fragment is still added, since getResources needs an attached
				// fragment.
				if( loadingDialog != null ) loadingDialog.dismiss();
				if( ResultCodes.isSuccess( resultCode ) )
				{
					ToastUtil.showToast( R.string.errcode_100100074 );
				}
				else
				{
					ToastUtil.showToast( R.string.errcode_100100107 );
				}
				if( isAdded() ) buzzingLastItem.getValueView().setTextColor( getResources().getColor( R.color.text_color_gray ) );
			}
		} );
	}

	@Override
	public void onDestroy()
	{
		// Any non-idle state, including a pending activation, sends the stop request before the
		// engine is released.
		if( buzzerState != 0 )
		{
			accSetEngine.setBuzzer( 2, "" );
		}
		accSetEngine.release();
		accSetEngine = null;
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed()
	{
		if( buzzerState == 0 )
		{
			return super.onBackPressed();
		}
		else
		{
			// A buzzer that is activating or buzzing needs confirmation. On OK the stop request is
			// sent, then this fragment pops itself if its manager has back stack entries, and
			// otherwise the activity closes. Returning true marks the press as handled whether or
			// not the user confirms.
			DialogUtil.showConfirmDialog( getContext(), R.string.confirm_to_exit, R.string.cancel, R.string.ok, true, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int which )
				{
					if( which == DialogInterface.BUTTON_POSITIVE )
					{
						accSetEngine.setBuzzer( 2, "" );
						buzzerState = 0;
						if( getParentFragmentManager().getBackStackEntryCount() > 0 )
						{
							finish();
						}
						else
						{
							activity.finish();
						}
					}
				}
			} );
			return true;
		}
	}

}
