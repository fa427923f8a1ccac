/*
 * Plays a local recorded video with a cover picture, a progress bar labelled with start and end
 * times, and snapshot saving. The media item comes from the fragment arguments in onCreate, and it
 * drives the cover image, player creation and the time range fetched in initData. onFrame and
 * onArrayData post changed time values to progressHandler, which maps them onto the progress bar
 * and reveals the picture view on the first update. Status, result and error callbacks go through
 * dispatchPlayerState, which updates the play mark and forwards states to the optional
 * ProgressListener.
 */
package com.cydedex.ui.event.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.SimpleImageLoadingListener;
import com.cydedex.R;
import com.cydedex.common.PlayTime;
import com.cydedex.data.MediaItem;
import com.cydedex.engine.LocalPlayer;
import com.cydedex.engine.VideoPlayer;
import com.cydedex.manager.BaseManager;
import com.cydedex.manager.SnapshotManager;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.AnimationUtil;
import com.cydedex.support.util.FileUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ScreenUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.playview.YuvPlayView;
import com.cydedex.ui.media.snapshot.SnapshotRecordFragment;

/**
 * Video browser fragment
 * support these features: 
 * <ul>
 * <li> Take capture to save photo
 * <li> Show video play time inside progress
 * <li> notify playing state to listener 
 * </ul>
 */
@SuppressLint({ "ValidFragment", "HandlerLeak" })
public class VideoBrowseFragment extends SnapshotRecordFragment implements View.OnClickListener {

	/**
	 * Signalize player states changing
	 */
	public interface ProgressListener {
		/**
		 * Receives the play state with what 1, or the audio state with what 2, from
		 * dispatchPlayerState.
		 */
		void onProgress(int state, int what);
	}

	/**
	 * Create new instance for video with mediaItem
	 */
	public static VideoBrowseFragment newInstance(MediaItem mediaItem) {
		VideoBrowseFragment fragment = new VideoBrowseFragment();
		Bundle args = new Bundle();
		// Stored under the key that onCreate reads back. createView, createPlayer and initData all
		// dereference mediaItem, so it must be set by then.
		args.putSerializable("device_item", mediaItem);
		fragment.setArguments(args);
		return fragment;
	}

 	ProgressBar progressBar;
	private TextView startTimeView;
	private TextView endTimeView;
	private View markImage;
	SimpleDraweeView pictureView;
	private PlayTime startTime;
	private PlayTime endTime;
	private View rootView;
	MediaItem mediaItem;
	private ProgressListener listener;
	
	// count of snapshot saves still in progress
	int pendingSaves = 0;

	/**
	 * Reveal picture view with fade in effective
	 */
	private void revealPictureView() {
		// Runs once, on the first progress message, so the cover fades in only after playback has
		// reported a time.
		playView.setVisibility(View.VISIBLE);
		AnimationUtil.fadeIn(pictureView, 200);
	}

	/**
	 * Load the media picture as VideoView cover
	 */
	private void loadPicture() {
		try {
			if (pictureView == null || mediaItem == null) {
				return;
			}
			
			ImageLoader.loadImage(ImageUrls.toUrl(mediaItem.mPicture), new SimpleImageLoadingListener() {
				
				@Override
				public void onSuccess(final Bitmap bitmap) {
					if (bitmap == null) {
						return;
					}

					// Posting through a view runs the layout changes on the UI thread's queue,
					// whichever thread delivers onSuccess.
					progressBar.post(new Runnable() {

						@Override
						public void run() {
							ViewGroup.LayoutParams params = pictureView.getLayoutParams();
							int w = ScreenUtil.getScreenWidth(context);
							params.width = w;
							// Keeps the bitmap's aspect ratio at full screen width, multiplying
							// before dividing to keep integer precision. For example, width 1080
							// and a 640x360 bitmap give a height of 1080*360/640 = 607.
							params.height = w * bitmap.getHeight() / bitmap.getWidth();
							pictureView.requestLayout();
							pictureView.setImageBitmap(bitmap);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// A null bitmap is ignored; the drawing-cache fallback in SnapshotResultListener can pass one.
	final void saveSnapshot(MediaItem item, Bitmap bitmap) {
		if (bitmap != null) {
			// Raised before the manager is asked and lowered in its callback, never below zero.
			// SnapshotResultListener skips its fallback once two or more saves are pending.
			pendingSaves++;
			SnapshotManager manager = SnapshotManager.getInstance();
			if (manager != null) {
				manager.saveSnapshot(item, bitmap, new BaseManager.SnapshotSaveCallback<MediaItem>() {

					@Override
					public void onResult(int result, MediaItem item) {
						if (pendingSaves > 0) {
							pendingSaves--;
						}
						
						// The sound and toast happen only on success and only while the UI can
						// still show them.
						if (ResultCodes.isSuccess(result) && isUiReady()) {
							playSnapSound();
							ToastUtil.showToast(R.string.tip_snapshot_save_success);
						}
					}
				});
			}
		}
	}

	/**
	 * Update media item
	 * @param item video record item
	 */
	private void setMediaItem(MediaItem item) {
		// This is a reference comparison, so passing the same item again does not reload the
		// cover.
		if (item != mediaItem) {
			mediaItem = item;
			loadPicture();
		}
	}

	/**
	 * Dispatch player state if needed
	 * @param flags state bits: 1 for play state, 2 for audio state
	 */
	private void dispatchPlayerState(int flags) {
		VideoPlayer localPlayer = (LocalPlayer) getPlayer();
		// player state
		if ((flags & 1) != 0) {
			int state = localPlayer.getPlayState();
			// States 0 and 4 show the play mark, and state 0 also rewinds the bar to zero.
			if (state == 0 || state == 4) {
				markImage.setVisibility(View.VISIBLE);
				if (state == 0) {
					progressBar.setProgress(0);
				}
			} else {
				markImage.setVisibility(View.INVISIBLE);
			}
			if (listener != null) {
				listener.onProgress(state, 1);
			}
		}

		// audio state
		if ((flags & 2) != 0) {
			// Bit 2 is set by flags 3 and 7 but not by 1.
			int state = localPlayer.getAudioState();
			if (listener != null) {
				listener.onProgress(state, 2);
			}
		}
	}

	/**
	 * get play state
	 */
	public int getPlayState() {
		return player.getPlayState();
	}

	@Override
	public YuvPlayView createPlayView(View view) {
		// Clicks on the video surface toggle playback through onClick.
		YuvPlayView playView = (YuvPlayView) view.findViewById(R.id.yuvplayer_view);
		playView.setOnClickListener(this);
		return playView;
	}
	
	public void clearListener() {
	    listener = null;
	}
	
	/**
	 * take snapshot for local video
	 */
	public void takeSnapshot() {
		if (mediaItem != null) {
			// The copy gets a new file name built from the device id and channel, and keeps the
			// playing item's name, channels and device version.
			String pathName = FileUtil.createFileName(mediaItem.mDevId, mediaItem.mCurrChannel);
			final MediaItem item = new MediaItem(pathName, 0, mediaItem.mName, mediaItem.mDevId, mediaItem.mCurrChannel, mediaItem.mChannelNum, mediaItem.device_version);
			snapshot(item, new SnapshotResultListener(this, item));
		}
	}

	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Start, pause or resume playback depending on the play state
	 */
	public void togglePlayback2() {
		LocalPlayer localPlayer = (LocalPlayer) getPlayer();
		// Only states 4, 0 and 3 act; any other state ignores the click.
		switch (localPlayer.getPlayState()) {
		case 4:
			resumePlayback();
			break;
			
		case 0:
			// start playback from the media file start time
			Logger.info("mStartTime = " + startTime);
			// startTime exists only after initData's time-range lookup has succeeded, so without
			// it a failure toast is shown instead of starting.
			if (startTime != null) {
				localPlayer.startPlay(startTime.toString());
			} else {
				ToastUtil.showToast(R.string.tip_record_file_open_failed);
			}
			break;
			
		case 3:
			pausePlayback();
			break;
		}
	}

	/**
	 * Create the local player, from the saved video path if given
	 */
	@Override
	public VideoPlayer createPlayer(Bundle args) {
		// A non-null bundle must hold video_path; otherwise the item's own video is opened. Both
		// choices use the item's vType.
		return args != null ? new LocalPlayer(args.getString("video_path"), mediaItem.vType) : new LocalPlayer(mediaItem.mVideo, mediaItem.vType);
	}
	
	@Override
	public void initData(Bundle args) {
		// The start and end times and their labels change only when the lookup succeeds with both
		// times, and progressHandler divides by their span.
		Logger.trace();
		// get media file time range
		LocalPlayer.getTimeRange(mediaItem.mVideo, new LocalPlayer.TimeRangeListener() {

			@Override
			public void onTimeRange(boolean result, PlayTime time1, PlayTime time2) {
				if (result == true && time1 != null && time2 != null) {
					startTime = time1;
					endTime = time2;
					startTimeView.setText(time1.toString());
					endTimeView.setText(time2.toString());
				}
			}
		});
	}
	
	@Override
	public void onEvent(int w, int h) {
		super.onEvent(w, h);
		if (playView != null) {
			// Casting to float before dividing makes 1280 by 720 give about 1.78 instead of the
			// integer 1.
			playView.setViewRatio((float)w / h);
		}
	}

	@Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.video_progressbar);
        startTimeView = (TextView) findViewById(R.id.video_starttime);
        endTimeView = (TextView) findViewById(R.id.video_endtime);
        pictureView = (SimpleDraweeView) findViewById(R.id.imageview_picture);
        markImage = findViewById(R.id.video_mark_image);

        pictureView.setOnClickListener(this);
        markImage.setOnClickListener(this);
        // loadPicture returns early while pictureView is null, so it runs again once the views are
        // found.
        loadPicture();
    }

	@Override
	public void onArrayData(int[] array, int last) {
		super.onArrayData(array, last);
		// A message is posted only when the value changes, so repeats do not flood the handler.
		if (lastProgress != last) {
			Message msg = progressHandler.obtainMessage(progressWhat);
			msg.arg1 = last;
			lastProgress = last;
			progressHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void pausePlayback() {
		int state = player.getPlayState();
		// Only states 1, 3 and 6 reach the base pause; the rest are ignored.
		if ((state == 1) || (state == 3) || (state == 6)) {
			super.pausePlayback();
		}
	}

	@Override
	public void onResult2(int what, boolean result, String errorMsg) {
		// Results that arrive once the UI is no longer ready are dropped.
		if (!isUiReady()) {
			return;
		}
		switch (what) {
		case 1:
			// For what 1, the state is dispatched and a toast shown only on failure.
			if (!result) {
				dispatchPlayerState(1);
				ToastUtil.showToast(errorMsg);
			}
			break;
			
		case 16:
			if (result) {
				dispatchPlayerState(1);
			}
			break;
			
		case 3:
			dispatchPlayerState(1);
			if (!result) {
				ToastUtil.showToast(errorMsg);
			}
			break;
			
		case 4:
			dispatchPlayerState(1);
			if (!result) {
				ToastUtil.showToast(errorMsg);
			}
			break;
			
		case 6:
		case 7:
			// Flags 7 dispatch both the play and audio states. Only codes 6 and 7 also reach the
			// base class.
			dispatchPlayerState(7);
			if (!result) {
				ToastUtil.showToast(errorMsg);
			}
			super.onResult2(what, result, errorMsg);
			break;
		}
		
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		// A screen_type of 1 selects the alternate layout.
		if (mediaItem.screen_type == 1) { 
			rootView = inflater.inflate(R.layout.fragment_browse_video2, container, false);
		} else {
			rootView = inflater.inflate(R.layout.fragment_browse_video, container, false);
		}
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.video_mark_image:
		case R.id.imageview_picture:
		case R.id.yuvplayer_view:
			togglePlayback2();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMediaItem((MediaItem) serializeFromArguments("device_item"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes queued progress messages so that handleMessage no longer touches the views.
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDetach() {
		// Cleared before stopping, so no state dispatched from here on reaches the old listener.
		listener = null;
		if (isPlayerReady()) {
			player.stopPlay();
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		pausePlayback();
	}

	@Override
	public void onError(int what, String errorMsg) {
		if (!isUiReady()) {
			return;
		}
		switch (what) {
		case 1: 
			dispatchPlayerState(3);
			break;
			
		case 2:
			dispatchPlayerState(3);
			// Resetting lastProgress lets the next frame post even if it repeats the previous
			// time.
			lastProgress = 0;
			break;
		}
	}
	
	@Override
	public void onFrame(byte[] buf, byte[] u, byte[] v, int time) {
		super.onFrame(buf, u, v, time);
		if (lastProgress != time) {
			Message msg = progressHandler.obtainMessage(progressWhat);
			msg.arg1 = time;
			lastProgress = time;
			progressHandler.sendMessage(msg);
		}
	}

	@Override
	public void onStatus(int which, int value) {
		if (!isUiReady()) {
			return;
		}
		// The value of which is used directly as dispatchPlayerState's flag bits.
		dispatchPlayerState(which);
	}

	// message id for progress updates
	private final int progressWhat = 1;
	private int lastProgress = 0; // last progress value
	// Cleared by the first progress message, which also reveals the picture view.
	private boolean awaitingFirstProgress = true;
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case progressWhat:
				int maxProgress = progressBar.getMax();
				// startTime and endTime come from initData's time-range callback.
				int minTimeSecond = startTime.getSeconds();
				int totalTimeSecond = endTime.getSeconds() - minTimeSecond;
				// Maps the time onto the bar's range. For example, max 100, start 3600, end 3720
				// and time 3660 give 100*60/120 = 50. A zero or negative span gives 0.
				int currentProgress = totalTimeSecond > 0 ? maxProgress * (msg.arg1 - minTimeSecond) / totalTimeSecond : 0;
				progressBar.setProgress(currentProgress);
				
				if (awaitingFirstProgress) {
					awaitingFirstProgress = false;
					revealPictureView();
				}
				break;
			}
		}
	};
}
