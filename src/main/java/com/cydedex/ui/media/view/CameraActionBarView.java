/*
 * Draws the action bar over a camera preview. It has a stream-quality button, a full-screen
 * button, a multi-screen button and an angle indicator. startPlayback must run first: it stores
 * the preview fragment, player and listener that the later callbacks read, and it uses the device
 * item to choose which controls appear. Playback events then come in through setPlaybackStatus,
 * onResult2, handleMessage2 and setPlayStatus, which show, hide, enable or disable the buttons. A
 * click is passed to the listener as one of the bit flags declared at the bottom, and the item
 * setters take those same flags ORed into a mask.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.engine.NetPlayer;
import com.cydedex.engine.SbellPlayer;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.AngleIndicator;
import com.cydedex.support.widget.playview.AbsPlayView;
import com.cydedex.support.widget.playview.YuvPlayView;
import com.cydedex.ui.media.doorbell.CallingController;
import com.cydedex.ui.media.multichannel.MultiChannelController;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

public class CameraActionBarView extends LinearLayout implements View.OnClickListener, PlaybackView {

	private Context          context;
	private RelativeLayout   container;
	private ImageView        streamItem;
	private ImageView        fullScreenItem;
	private ImageView        multiScreenItem;
	private AngleIndicator   angleIndicator;

	/**
	 * Set only by startPlayback. handleMessage2, onResult2 and updateStreamItem dereference it, so
	 * they depend on startPlayback having run.
	 */
	private BasePreviewFragment playContext;
	/**
	 * Set by startPlayback and replaced by setPlayer. updateStreamItem reads the current stream
	 * from it.
	 */
	private DevicePlayer       player;
	/**
	 * Stays null until startPlayback runs. Until then, onClick logs each click and drops it.
	 */
	private MessageListener    actionListener;

	public CameraActionBarView(Context context) {
		this(context, null);
	}

	public CameraActionBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraActionBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		Logger.trace();

		this.context = context;

		// Inflates the layout as children of this view, so the findViewById calls below can find
		// the buttons.
		inflate(context, R.layout.media_view_camera_bar, this);

		container = (RelativeLayout) findViewById(R.id.view_camera_bar_container_rl);
		streamItem = (ImageView) findViewById(R.id.item_stream);
		fullScreenItem = (ImageView) findViewById(R.id.item_enter_full_screen);
		multiScreenItem = (ImageView) findViewById(R.id.item_multi_screen);
		angleIndicator = (AngleIndicator) findViewById(R.id.angle_indicator);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewCameraBar);
		a.recycle();

		streamItem.setOnClickListener(this);
		fullScreenItem.setOnClickListener(this);
		multiScreenItem.setOnClickListener(this);
	}
	
	@Override
	public void setDevice(DeviceItem device) {
		// do nothing
	}

	@Override
	public void startPlayback(BasePreviewFragment context, DevicePlayer player, MessageListener listener) {
		playContext = context;
		this.player = player;
		this.actionListener = listener;

		DeviceItem item = context.getDeviceItem();

		// Device type 30 gets only the full-screen button. Every other type also gets the stream
		// button. setVisibleItems sets to GONE any item whose bit is not in the mask.
		if (item.type() == 30) {
			setVisibleItems(ITEM_FULL_SCREEN);
		} else {
			setVisibleItems(ITEM_STREAM | ITEM_FULL_SCREEN);
		}
		// Type 6 without wide screen, and types 3 or 8 without doorbell wide screen, get a
		// transparent container. The same device condition comes back in the full-screen check
		// below.
		if ((item.type() == 6 && !item.isWideScreen()) || ((item.type() == 3 || item.type() == 8) && !item.isDoorbellWideScreen())) {
			container.setBackgroundColor(getResources().getColor(R.color.transparent));
		}

		// In a multi-channel context the multi-screen button is shown, and the else branch further
		// down also hides the angle indicator.
		boolean isMultiChannel = context instanceof MultiChannelController;
		if (isMultiChannel) {
			setItemsVisibility(MULTI_SCREEN, View.VISIBLE);
			setItemsVisibility(ITEM_ANGLE_INDICATOR, View.GONE);
		}

		// Full screen is disabled only when all three hold: the player is limited, the device does
		// not support full-screen play, and the narrow-screen condition above is true.
		if (this.player.isLimitedPlay() && !item.isSupportFullScreenPlay() && ((item.type() == 6 && !item.isWideScreen()) || ((item.type() == 3 || item.type() == 8) && !item.isDoorbellWideScreen()))) {
			setItemsEnable(ITEM_FULL_SCREEN, false);
		}

		// The indicator appears only for an is180IpcCam device outside multi-channel whose play
		// view is a YuvPlayView. The observer passes each x,y angle change to it. The gyroscope
		// sensor starts unless the "use_gyroscope" preference is false, and it defaults to true.
		if (item.is180IpcCam() && !isMultiChannel) {
			AbsPlayView playView = playContext.getPlayView();
			if (angleIndicator != null && playView != null && playView instanceof YuvPlayView) {
				angleIndicator.setVisibility(VISIBLE);
				YuvPlayView yuvPlayView = (YuvPlayView)playView;
				yuvPlayView.setPlayerObserver(new AbsPlayView.PlayerObserver() {
					@Override
					public void onAngleChanged(float x, float y) {
						angleIndicator.setAngle(x, y);
					}
				});
				if (GlobalPrefs.getBoolean("use_gyroscope", true)) {
					yuvPlayView.initSensor();
				}
			}
		} else {
			angleIndicator.setVisibility(GONE);
		}
	}
	
	@Override
	public void release() {
		// do nothing
	}
	
	@Override
	public void onConfigChanged(Configuration config) {
		// The bar shows only in portrait and only while CallingController reports call state 0.
		// Any other orientation or call state hides it.
		boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
		if (isPortrait && CallingController.getInstance().getCallState() == 0) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	@Override
	public void handleMessage2(int what, Message msg) {
		switch (what) {
			// For what 4096, msg.what goes straight to setVisibility, so the sender must put a
			// View visibility constant in it. The message is ignored while canShowActionBar() is
			// false.
			case 4096:
				if (playContext.canShowActionBar()) {
					setVisibility(msg.what);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onResult2(int what, boolean result, String errMsg) {
		switch (what) {
			// Code 14 re-enables the stream button only if the stream can be switched. Code 13
			// disables it. Code 5 refreshes the icon when result is true and toasts errMsg
			// otherwise.
			case 14:
				if (playContext.isStreamSwitchable()) {
					setItemsEnable(ITEM_STREAM, true);
				}
				break;
			case 13:
				setItemsEnable(ITEM_STREAM, false);
				break;
			case 5:
				if (result) {
					updateStreamItem();
				} else {
					ToastUtil.showToast(errMsg);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int errcode, String errMsg) {
		// do nothing
	}

	@Override
	public void onStatus(int what, int param) {
		// do nothing
	}

	@Override
	public void setPlayStatus(int status) {
		Logger.debug("11111111111111111113>" + status);
		// Status 0 shows the bar with both buttons. Status 2 shows the bar with both buttons
		// hidden. Statuses 1, 3, 4 and 5 hide the whole bar, and any other value leaves it
		// unchanged.
		switch (status) {
			case 0:
				setVisibility(View.VISIBLE);
				setItemsVisibility(ITEM_STREAM | ITEM_FULL_SCREEN, View.VISIBLE);
				break;
			case 1:
				setVisibility(View.GONE);
				break;
			case 2:
				setVisibility(View.VISIBLE);
				setItemsVisibility(ITEM_STREAM | ITEM_FULL_SCREEN, View.GONE);
				break;
			case 3:
			case 4:
			case 5:
				setVisibility(View.GONE);
				break;
			default:
				break;
		}
	}

	@Override
	public void setStream(int stream) {
		// do nothing
	}

	@Override
	public void onClick(View v) {
		if (actionListener == null) {
			Logger.error("this.mActionListener == null");
			return;
		}

		// Each button sends its own bit flag to onStatusChanged, so the listener tells them apart
		// by the same constants the setters use.
		switch (v.getId()) {
			case R.id.item_stream:
				actionListener.onStatusChanged(ITEM_STREAM);
				break;
			case R.id.item_enter_full_screen:
				actionListener.onStatusChanged(ITEM_FULL_SCREEN);
				break;
			case R.id.item_multi_screen:
				actionListener.onStatusChanged(MULTI_SCREEN);
				break;
			default:
				break;
		}
	}

	/**
	 * Only the stream and full-screen bits act here, and other bits are ignored. For example,
	 * ITEM_STREAM | ITEM_FULL_SCREEN (4 | 8 = 12) changes both buttons.
	 */
	public void setItemsEnable(int itemIds, boolean isEnable) {
		if ((itemIds & ITEM_STREAM) != 0) {
			streamItem.setEnabled(isEnable);
		}
		if ((itemIds & ITEM_FULL_SCREEN) != 0) {
			fullScreenItem.setEnabled(isEnable);
		}
	}

	/**
	 * The same resId goes to every item in the mask. The stream content description is "HD" only
	 * for play_stream_hd and "LD" for any other drawable.
	 */
	public void setItemsImageRes(int itemIds, int resId) {
		if ((itemIds & ITEM_STREAM) != 0) {
			streamItem.setImageResource(resId);
			streamItem.setContentDescription(resId == R.drawable.play_stream_hd ? "HD" : "LD");
		}
		if ((itemIds & ITEM_FULL_SCREEN) != 0) {
			fullScreenItem.setImageResource(resId);
		}
	}

	public void setItemsSelected(int itemIds, boolean isSelected) {
		if ((itemIds & ITEM_STREAM) != 0) {
			streamItem.setSelected(isSelected);
		}
		if ((itemIds & ITEM_FULL_SCREEN) != 0) {
			fullScreenItem.setSelected(isSelected);
		}
	}

	/**
	 * Unlike setVisibleItems, this leaves items outside the mask unchanged. The angle indicator
	 * bit is ignored in a multi-channel context.
	 */
	public void setItemsVisibility(int itemIds, int visibility) {
		if ((itemIds & ITEM_ANGLE_INDICATOR) != 0 && angleIndicator != null && !(playContext instanceof MultiChannelController)) {
			angleIndicator.setVisibility(visibility);
		}

		if ((itemIds & MULTI_SCREEN) != 0 && multiScreenItem != null) {
			multiScreenItem.setVisibility(visibility);
		}
		if ((itemIds & ITEM_STREAM) != 0) {
			streamItem.setVisibility(visibility);
		}
		if ((itemIds & ITEM_FULL_SCREEN) != 0) {
			fullScreenItem.setVisibility(visibility);
		}
	}

	/**
	 * Sets both stream and full-screen at once: each is VISIBLE if its bit is set and GONE
	 * otherwise.
	 */
	public void setVisibleItems(int items) {
		streamItem.setVisibility((items & ITEM_STREAM) != 0 ? View.VISIBLE : View.GONE);
		fullScreenItem.setVisibility((items & ITEM_FULL_SCREEN) != 0 ? View.VISIBLE : View.GONE);
	}

	private void updateStreamItem() {
		// An SbellPlayer wraps a device player, and the stream is read from that inner player. If
		// the result is null, the button is left as it is.
		NetPlayer netPlayer = player;
		if (netPlayer instanceof SbellPlayer) {
			netPlayer = ((SbellPlayer) netPlayer).getDevicePlayer();
		}

		if (netPlayer != null) {
			// stream type 2 is the HD stream
			if (netPlayer.getStream() == 2) {
				setItemsImageRes(ITEM_STREAM, R.drawable.play_stream_hd);
			} else {
				setItemsImageRes(ITEM_STREAM, R.drawable.play_stream_ld);
			}
			// After the icon is updated, the button stays enabled only while the device item
			// reports the device as on.
			setItemsEnable(ITEM_STREAM, playContext.getDeviceItem().isDeviceon());
		}
	}
	
	@Override
	public void setPlayer(DevicePlayer player) {
		this.player = player;
	}

	@Override
	public void setPlaybackStatus(PlaybackStatus status) {

		Logger.debug("111111111111111111115>" + status);
		switch (status) {
			// Only STATUS_DO_PLAYING turns the stream button on, and its updateStreamItem call can
			// turn it off again if the device is off. Every failure, sleep, pause and
			// stream-change status disables it.
			case STATUS_INITIAL:
				setItemsEnable(ITEM_STREAM, false);
				break;
			case STATUS_START_PLAY:
				setItemsEnable(ITEM_STREAM, false);
				break;
			case STATUS_DO_PLAYING:
				setItemsEnable(ITEM_STREAM, true);
				updateStreamItem();
				break;
			case STATUS_PERMISSION_LIMITED:
			case STATUS_CAMERA_OFF:
			case STATUS_CAMERA_OPEN_FAILED:
			case STATUS_OFFLINE:
			case STATUS_CONNECTION_BROKEN:
			case STATUS_CONNECTED_TIME_OUT:
			case STATUS_PLAY_FAILED:
			case STATUS_WAKE_UP_FAILED:
			case STATUS_SLEEP:
				setItemsEnable(ITEM_STREAM, false);
				break;
			case STATUS_PAUSE_PLAYING:
			case STATUS_CHANGE_STREAM:
				setItemsEnable(ITEM_STREAM, false);
				break;
			// Stopping does not disable the button. It takes the icon and enabled state from the
			// player and the device.
			case STATUS_STOP_PLAYING:
				updateStreamItem();
				break;
			default:
				break;
		}
	}

	/**
	 * The flags are single distinct bits (4, 8, 1 << 23 and 1 << 24), so they can be ORed into one
	 * mask without overlapping.
	 */
	public static final int ITEM_STREAM      = 1 << 2;
	public static final int ITEM_FULL_SCREEN = 1 << 3;
	public static final int ITEM_ANGLE_INDICATOR = 1 << 23;
	public static final int MULTI_SCREEN         = 1 << 24;
}
