/*
 * Shows a playback time axis with play, audio and fullscreen buttons and an alert list, and turns
 * the user's touches into seek and control requests for a camera player. A host wires it up
 * through startPlayback (DevicePlayer) or setupAlertMode (AlertPlayer). Drags on the axis and
 * picks in the alert list become messages on an internal Handler, which passes seeks on to the
 * MessageListener. Player progress comes back through seekToSecond and scrolls the axis, except
 * while the shared dragging flag is set. The constructor must run first, one of the two setup
 * methods must run before touch or click events, and release must come last.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.common.DateData;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.AlertPlayer;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.timeview.TimeAxisView;
import com.cydedex.support.widget.timeview.TimeSliceItem;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

import java.util.List;
import java.util.SimpleTimeZone;

public class CameraPlaybackTimeView extends LinearLayout implements View.OnClickListener, PlaybackView
{
    public CameraPlaybackTimeView(Context context) {
        this(context, null);
    }

    /**
     * Assigned only in startPlayback; setupAlertMode leaves it null, so paths that use it (audio
     * enabling, onSeekStarted, alert selection) need startPlayback to have run.
     */
    private BasePreviewFragment playbackControl;
    private DevicePlayer player;
    private MessageListener playbackListener;
    private AlertPlayer alertPlayer;

    public void resetAlertView() {
        if(alertView != null) alertView.reset();
    }

    /**
     * Stops the countdown, drops every pending message and callback, and detaches the alert list's
     * listeners. The handler is nulled afterwards, so touch callbacks, onConfigChanged and
     * seekToSecond must not run once this has been called.
     */
    @Override
    public void release() {
        if(delayedTask != null){
            delayedTask.stop();
            delayedTask = null;
        }

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if(alertView != null){
            alertView.setOnItemClickListener(null);
            alertView.setNewOnItemClickListener(null);
            alertView.release();
        }
    }

    /**
     * Receives change, drag and zoom events from the time axis. It sets the view-wide dragging
     * flag so that progress updates and auto-hide leave the axis alone while a finger is down.
     */
    private class TimeAxisListener implements TimeAxisView.OnTimeChangeListener, TimeAxisView.OnTimeDragListener, TimeAxisView.OnTimeZoomListener
    {
        private boolean isZooming = false;
        /**
         * Axis time when the touch began; compared on release to tell a real drag from a tap, then
         * reset to 0.
         */
        private long touchStartTime = 0;

        @Override
        public void onTouchStart(long startTime)
        {
            Logger.trace("onTouchStart = " + startTime);

            dragging = true;
            touchStartTime = startTime;

            // Cancels a pending auto-hide and any seek still waiting from an earlier drag, so a
            // new touch within seekDelay overrides the previous target.
            handler.removeMessages(MSG_HIDE_CONTROL);
            handler.removeMessages(MSG_SEEK_TO_TIME);
        }

        @Override
        public void onScroll(long time, int distance)
        {
            Logger.trace("onScroll = " + distance);

            // Scroll events from a pinch are ignored, so zooming never pauses playback.
            if(!dragging || isZooming)
                return;

            // playerType 0 means the DevicePlayer set by startPlayback; 1 means the AlertPlayer
            // set by setupAlertMode. The pause call is repeated on every scroll event of a drag.
            if(playerType == 0) {
                player.pausePlay();
                playbackControl.onSeekStarted();
            }else {
                alertPlayer.pausePlay();
            }
        }

        @Override
        public void onDragFinish(long selectedTime)
        {
            // Auto-hide is rearmed only outside alert mode and when controls are not locked, with
            // the same 2500 ms delay used elsewhere.
            if(!isAlertMode &&!ToastUtil.isControlLocked()){
                handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, hideDelay);
            }
            Logger.trace("newTime = " + selectedTime);
            // A release at the exact start time counts as no movement, so no seek is sent.
            if (touchStartTime == selectedTime) {
            } else {
                if (playerType == 0) {
                    int status = player.getPlayState();
                    // A seek is queued only for play states 0, 1, 3, 4 and 6. The selected time
                    // travels in msg.obj and reaches playbackListener as message 256 after
                    // seekDelay (500 ms).
                    if (status == 0
                        || status == 1
                        || status == 3
                        || status == 4
                        || status == 6) {
                        Message message = handler.obtainMessage(MSG_SEEK_TO_TIME, selectedTime);
                        message.arg1 = 0;
                        handler.sendMessageDelayed(message, seekDelay);
                    }
                } else {
                    int status = alertPlayer.getPlayState();
                    if (status == 0
                            || status == 1
                            || status == 3
                            || status == 4
                            || status == 6) {
                        Message message = handler.obtainMessage(MSG_SEEK_TO_TIME, selectedTime);
                        message.arg1 = 0;
                        handler.sendMessageDelayed(message, seekDelay);
                    }
                }
            }
            // Reset so the next touch starts a fresh comparison and updates from seekToSecond
            // resume.
            touchStartTime = 0;

            dragging = false;
        }

        @Override
        public void onZoomStart() {
            // Zoom also sets dragging, which stops seekToSecond from moving the axis while the
            // scale changes.
            dragging = true;
            isZooming = true;
        }

        @Override
        public void onZoomFinish() {
            touchStartTime = 0;

            dragging = false;
            isZooming = false;
        }
    }

    /**
     * Handles a time picked in the alert list. It always uses the DevicePlayer, whatever
     * playerType is.
     */
    private class AlertTimeSelectListener implements CameraPlaybackAlertView.OnTimeSelectListener
    {
        @Override
        public void onTimeSelect(long time)
        {
            int status = player.getPlayState();
            if( status == 0
                || status == 1
                || status == 3
                || status == 4
                || status == 6)
            {
                player.pausePlay();
                playbackControl.onSeekStarted();
                // Only the newest selection is kept. Unlike a drag seek it is sent at once, as
                // message 268435456 to playbackListener.
                handler.removeMessages(MSG_SEEK_TO_TIME_END);
                Message message = handler.obtainMessage(MSG_SEEK_TO_TIME_END, time);
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void startPlayback(BasePreviewFragment callback, DevicePlayer player, MessageListener listener)
    {
        playbackControl = callback;
        this.player = player;
        playbackListener = listener;
        // The axis is set to the device's current day before the listeners are attached.
        setRange(callback);

        timeListener = new TimeAxisListener();
        timeAxisView.setOnTimeDragListener(timeListener);
        timeAxisView.setOnTimeChangeListener(timeListener);
        timeAxisView.setOnTouchZoomListener(timeListener);
        alertContainer.setVisibility(GONE);
        timeAxisView.removeClipTimeRegion();

        // Any clip region left over is cleared, and the alert container starts hidden until
        // STATUS_SHOW_ALERT_VIEW arrives.
        alertView.init(playbackControl.getDeviceItem(), isAlertMode, 0, null);

        alertView.setOnItemClickListener(new AlertTimeSelectListener());
        // 128 is bit 0x80 only, so the play button is shown while audio and fullscreen become
        // INVISIBLE.
        if (!isAlertMode)
            setVisibleItems(128);

        // For offset-based, time-mapped or restricted players, audio and fullscreen are removed
        // from layout (GONE), whatever the earlier mask set.
        if(this.player.isOffsetBased() || this.player.isTimeMapped() || this.player.isRestrictedPlayback()){
            audioButton.setVisibility(GONE);
            fullscreenButton.setVisibility(GONE);
        }
    }

    @Override
    public void onConfigChanged(Configuration config)
    {
        // The play button is hidden in portrait. The whole bar shows only in portrait in alert
        // mode and only in landscape otherwise.
        int visibility = config.orientation == Configuration.ORIENTATION_PORTRAIT ? GONE : VISIBLE;
        playButton.setVisibility(visibility);

        if (isAlertMode) {
            setVisibility(config.orientation == Configuration.ORIENTATION_PORTRAIT ? VISIBLE : GONE);
        } else {
            setVisibility(config.orientation == Configuration.ORIENTATION_PORTRAIT ? GONE : VISIBLE);
        }

        handler.removeMessages(MSG_HIDE_CONTROL);

        // In landscape outside alert mode, the bar hides itself after 2500 ms unless a touch
        // cancels the message first.
        if(!isAlertMode && config.orientation != Configuration.ORIENTATION_PORTRAIT)
            handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL, 2500);
    }

    @Override
    public void setDevice(DeviceItem deviceItem)
    {
        alertView.setUpdateDeviceItem(deviceItem);
    }

    public boolean getAlertVisibility()
    {
        return alertContainer.getVisibility() == View.VISIBLE;
    }

    public TimeAxisView getTimeAxisView()
    {
        return timeAxisView;
    }

    public CameraPlaybackAlertView getmAlertView()
    {
        return alertView;
    }

    @Override
    public void handleMessage2(int what, Message msg)
    {
        switch (what) {
            case MSG_SHOW_CONTROL:
                handler.removeMessages(MSG_HIDE_CONTROL);
                // In alert mode the bar toggles only when the host allows it. Otherwise visibility
                // changes only when controls are unlocked and no drag is in progress.
                if (isAlertMode) {
                    if (playbackControl.canToggleControls()) {
                        toggleVisibility();
                    }
                } else {
                    if (!ToastUtil.isControlLocked()) {
                        if (!dragging)
                            setVisibility(msg.what);
                    }
                }
                break;
        }
    }

    @Override
    public void onError(int what, String extra)
    {
        switch (what) {
            // Both handled error codes re-enable dragging and disable only the audio button (mask
            // 2).
            case 1:
                timeAxisView.setDragEnabled(true);

                setItemsEnable(2, false);
                break;
            case 2:
                timeAxisView.setDragEnabled(true);

                setItemsEnable(2, false);
		default:
                
                break;
        }
    }

    @Override
    public void onResult2(int pa, boolean result, String extra)
    {
        switch (pa) {
            case 6:
            case 7:
                // Codes 6 and 7 are audio results: on success the audio button's selected state
                // follows getAudioState() == 3, and on failure the host's text is shown as a
                // toast.
                if( result ) {
                    setItemsSelected( 2, (player.getAudioState() == 3) );
                }else{
                    ToastUtil.showToast(extra);
                }
               break;
            case 14:
                timeAxisView.setDragEnabled(true);
                break;
            // A successful code 13 locks the axis; code 14 unlocks it whatever the result.
            case 13:
                if (result) {
                    timeAxisView.setDragEnabled(false);
                }
                break;
            default:
                break;
        }
    }

    private boolean isAlertMode = true;
    private ImageView playButton;
    private ImageView audioButton;
    private ImageView fullscreenButton;
    private TimeAxisView timeAxisView;
    private View alertContainer;
    private CameraPlaybackAlertView alertView;
    private TextView categoryText;

    private Handler handler;
    private TimeAxisListener timeListener;
    private CountdownTimer delayedTask;
    /**
     * Delay in ms between releasing a drag and sending the seek.
     */
    private final int seekDelay = 500;
    private final int hideDelay = 2500;
    /**
     * Last offset in seconds passed to seekToSecond, used to filter out repeated and one-second
     * backward updates.
     */
    private int currentOffset = 0;
    private boolean dragging = false;
	private long offsetTime = 0;

    /**
     * Chooses which player the drag listener pauses and queries: 0 for DevicePlayer, 1 for
     * AlertPlayer.
     */
    private int playerType = 0;

    private final static int MSG_SEEK_TO_SECOND      = 1;
    private final static int MSG_SEEK_TO_TIME        = 2;
    private final static int MSG_SEEK_TO_TIME_END    = 3;
    private final static int MSG_SHOW_CONTROL        = 4096;
    private final static int MSG_HIDE_CONTROL        = 6;

    public void toggleVisibility()
    {
        setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
    }



    public CameraPlaybackTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPlaybackTimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Created before inflation so it exists for every later callback. Every message that moves
        // the axis or reaches the host goes through it on the thread that built this view.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_SEEK_TO_SECOND:
                        // arg1 holds seconds, converted to ms. For example, arg1 = 90 on an
                        // offset-based player scrolls to getBeginTime() + 90000, while a
                        // time-mapped player converts 90000 through offsetToTime.
                        if (!dragging) {
                            if(player.isTimeMapped()){
                                timeAxisView.scrollToTime(player.offsetToTime(msg.arg1 * 1000));
                            }
                            else if(player.isOffsetBased()){
                                timeAxisView.scrollToTime(timeAxisView.getBeginTime() + msg.arg1 * 1000);
                            }
                            else
                                timeAxisView.scrollToTime(timeAxisView.getBeginTime() + msg.arg1 * 1000);
                        }
                        break;
                    case MSG_SEEK_TO_TIME:
                        playbackListener.handleMessage(256, msg);
                        break;
                    case MSG_SEEK_TO_TIME_END:
                        playbackListener.handleMessage(268435456, msg);
                        break;
                    case MSG_HIDE_CONTROL:
                        setVisibility(View.GONE);
                        break;
                }
            }
        };

        View.inflate(context, R.layout.media_view_playback_time, this);
        playButton = (ImageView)findViewById(R.id.iv_play);
        audioButton = (ImageView)findViewById(R.id.iv_audio);
        fullscreenButton = (ImageView)findViewById(R.id.iv_enter_fullscreen);
        timeAxisView = (TimeAxisView)findViewById(R.id.time_axis_view);
        alertContainer = (View)findViewById(R.id.camera_alert_container);
        alertView = (CameraPlaybackAlertView)findViewById(R.id.play_alert_view);
        categoryText = (TextView) findViewById(R.id.tv_catory);

        // Index 0 of the CameraPlaybackTimeView styleable sets alert mode, with true as the
        // default. The array is recycled straight after reading.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CameraPlaybackTimeView);
        isAlertMode = attrsArray.getBoolean(0, isAlertMode);
        attrsArray.recycle();

        playButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        categoryText.setOnClickListener(this);
    }

    @Override
    public void setPlayer(DevicePlayer player)
    {
        this.player = player;
    }

    @Override
    public void setStream(int channel)
    {
        // Switching stream clears the axis sections by passing null; the channel value is not
        // used.
        setSectionByOfftime( null );
    }

    @Override
    public void setPlayStatus(int status)
    {
    }

    @Override
    public void onStatus(int status, int value)
    {
    }

    public void setItemsVisibility(int clip_items, int visibility)
    {
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_play:
                // Play toggles go to the listener as status 128; the category label sends
                // 16777217.
                playbackListener.onStatusChanged(128);
                break;
            case R.id.iv_audio:
                playbackControl.toggleAudio();
                break;
            case R.id.iv_enter_fullscreen:
                playbackControl.enterFullscreen();
                break;
            case R.id.tv_catory:
                Logger.info("robin","--tv_catory--");
                playbackListener.onStatusChanged(16777217);
                break;
        }
    }

    public void hideControls()
    {
        playButton.setVisibility(View.GONE);
        audioButton.setVisibility(View.GONE);
        fullscreenButton.setVisibility(View.GONE);
    }

    /**
     * Alert-mode setup: it records the AlertPlayer and switches playerType to 1. Unlike
     * startPlayback it leaves playbackControl and the DevicePlayer untouched.
     */
    public void setupAlertMode(BasePreviewFragment callback, final AlertPlayer player, MessageListener listener)
    {
        playerType = 1;
        playbackListener = listener;

        alertPlayer = player;

        setRange(callback);

        timeListener = new TimeAxisListener();
        timeAxisView.setOnTimeDragListener(timeListener);
        timeAxisView.setOnTimeChangeListener(timeListener);
        timeAxisView.setOnTouchZoomListener(timeListener);
    }

    public void setSectionByOfftime(List< List<TimeSliceItem> > timeSlices)
    {
        timeAxisView.setSectionByOfftime( timeSlices );
    }



    public void setOffSetTime(long mOffsetTime){
        this.offsetTime = mOffsetTime;
    }

    public void setRange(BasePreviewFragment callback)
    {
        // The device offset is applied in long arithmetic, and the resulting instant is read in a
        // zero-offset GMT zone so the day comes out in device-local terms. For example,
        // offset_seconds = 3600 adds 3,600,000 ms.
        long currentTime = System.currentTimeMillis() + callback.getDeviceItem().offset_seconds * 1000L;
        DateData date=new DateData(currentTime,new SimpleTimeZone(0, "GMT"));
        // The range runs from the day to date.getEndMillis(), and the axis then scrolls to
        // date.getBeginMillis().
        timeAxisView.setTimeRange(date, date.getEndMillis());
        timeAxisView.scrollToTime(date.getBeginMillis());
    }
    
    public void setTimeRange(DateData data, long end, long time)
    {
        timeAxisView.setTimeRange(data, end);
        // A time of 0 keeps the current scroll position.
        if( time != 0 )
            timeAxisView.scrollToTime( time );
    }

    // item bits: 0x80 play, 2 audio, 8 fullscreen
    public void setVisibleItems(int items)
    {
        // Unset bits give INVISIBLE rather than GONE, so the layout keeps its spacing.
        playButton.setVisibility(((items & 0x80) != 0) ? View.VISIBLE : View.INVISIBLE);
        audioButton.setVisibility(((items & 2) != 0) ? View.VISIBLE : View.INVISIBLE);
        fullscreenButton.setVisibility(((items & 8) != 0) ? View.VISIBLE : View.INVISIBLE);
    }

    public void showPlayButton()
    {
        playButton.setVisibility(View.VISIBLE);
    }

    public void setItemsEnable(int clip_items, boolean value)
    {
        if ((clip_items & 0x80) != 0)
            playButton.setEnabled(value);

        // The audio button can be enabled only when the host reports audio as available; otherwise
        // it is forced off even when value is true.
        if ((clip_items & 2) != 0) {
            if (playbackControl.isAudioEnabled())
                audioButton.setEnabled(value);
            else
                audioButton.setEnabled(false);
        }
        if ((clip_items & 8) != 0 )
            fullscreenButton.setEnabled(value);
    }

    public void setItemsImageRes(int clip_items, int res)
    {
        if ((clip_items & 0x80) != 0)
            playButton.setImageResource(res);

        if ((clip_items & 2) != 0)
            audioButton.setImageResource(res);

        if ((clip_items & 8) != 0)
            fullscreenButton.setImageResource(res);
    }

    public void setItemsSelected(int clip_items, boolean value)
    {
        if ((clip_items & 0x80) != 0)
            playButton.setSelected(value);

        if ((clip_items & 2) != 0)
            audioButton.setSelected(value);

        if ((clip_items & 8) != 0)
            fullscreenButton.setSelected(value);
    }

    public void seekToSecond(int offset)
    {
        // An offset of -1 and repeats of the current value are ignored. A step back of exactly one
        // second is also skipped: from currentOffset 10, offset 9 is dropped while 8 or 11 post a
        // new MSG_SEEK_TO_SECOND.
        if (currentOffset != offset && offset != -1){

            // 如果当前显示时间比offset大1秒，不刷新
            if(offset >= currentOffset || currentOffset - offset != 1){
                // Only the latest pending progress message is kept, so the axis never replays
                // stale positions.
                handler.removeMessages(MSG_SEEK_TO_SECOND);
                Message msg = handler.obtainMessage(MSG_SEEK_TO_SECOND);
                msg.arg1 = offset;
                currentOffset = offset;
                handler.sendMessage(msg);
            }
        }
    }

    public void seekTo(long mills)
    {
        timeAxisView.scrollToTime(mills);
    }

    public void setAlertVisibility(boolean visible)
    {
        if(isAlertMode && !playbackControl.getDeviceItem().isNarrowScreenDevice()){
            timeAxisView.setVisibility(VISIBLE);
        }else{
            timeAxisView.setVisibility(VISIBLE);
        }



        alertContainer.setVisibility(visible ? VISIBLE : GONE);

        // Showing the container loads alerts for the day that contains the axis's current time,
        // with that day worked out in GMT.
        if (visible) {
            DateData data = new DateData(timeAxisView.getCurrTime(), new SimpleTimeZone(0, "GMT"));
            Logger.info("CameraPlaybackTimeView", "--setAlertVisibility--");
            alertView.loadAlerts(data.getBeginMillis());
        }
    }

    public void setTimeIndicatorVisible(boolean visible)
    {
        timeAxisView.showTimeIndicator(visible);
    }


    public void setAlertVisibility(boolean visible, String alertTime) {
        if(isAlertMode && !playbackControl.getDeviceItem().isNarrowScreenDevice()){
            timeAxisView.setVisibility(VISIBLE);
        }else{
            timeAxisView.setVisibility(VISIBLE);
        }
        alertContainer.setVisibility(visible ? VISIBLE : GONE);

        if (visible) {
            DateData data = new DateData(timeAxisView.getCurrTime(), new SimpleTimeZone(0, "GMT"));
            Logger.info("CameraPlaybackTimeView", "--setAlertVisibility--aiType:" + alertTime);
            // A null or "-" alert type is passed on as an empty string.
            if(alertTime != null && !alertTime.equals("-"))
            ((CameraPlaybackAlertView)alertView).showAlertType(true,alertTime);
            else
                ((CameraPlaybackAlertView)alertView).showAlertType(true,"");
        }
    }

    public void setCateryVisble(boolean type) {
        if (categoryText != null) {
            categoryText.setVisibility(type ? VISIBLE : GONE);
        }
    }

    public void setDragEnabled(boolean enable) {
        timeAxisView.setDragEnabled(enable);
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status)
    {
        // Always true, so SHOW passes true and HIDE passes false to setAlertVisibility.
        boolean alertBE = true;
        switch (status)
        {
            case STATUS_INITIAL:
            case STATUS_INIT_DATE:
                // 130 is 0x80 | 2, which covers play and audio; fullscreen (8) is left as it is.
                setItemsEnable(130, false);
                timeAxisView.setDragEnabled(false);
                break;
            case STATUS_CHANGE_DATE:
                setItemsEnable(130, false);
                timeAxisView.setDragEnabled(false);
                break;
            case STATUS_START_PLAY:
                setItemsEnable(130, false);
                timeAxisView.setDragEnabled(true);
                break;
            case STATUS_DO_PLAYING:
                setItemsEnable(130, true);
                // While playing, the axis can be dragged only when the player's playback mode is
                // 0.
                timeAxisView.setDragEnabled(player.getPlaybackMode() == 0);
                setItemsImageRes(128, R.drawable.icon_play_pause);
                break;
            case STATUS_RESUME_PLAYING:
                setItemsEnable(2, true);
                setItemsImageRes(128, R.drawable.icon_play_pause);
                if (player.getPlaybackMode() == 0)
                    timeAxisView.setDragEnabled(true);
                break;
            case STATUS_PAUSE_PLAYING:
            case STATUS_DRAG_TIME:
                // On pause or drag, audio is disabled, play stays usable and shows the play icon.
                setItemsEnable(2, false);
                setItemsEnable(128, true);
                setItemsImageRes(128, R.drawable.icon_play_play);
                timeAxisView.setDragEnabled(player.getPlaybackMode() == 0);
                break;
            case STATUS_STOP_PLAYING:
                break;
            case STATUS_PERMISSION_LIMITED:
            case STATUS_OFFLINE:
                setItemsEnable(130, false);
                setItemsImageRes(128, R.drawable.icon_play_play);
                timeAxisView.setDragEnabled(false);
                break;
            case STATUS_CAMERA_OFF:
            case STATUS_CAMERA_OPEN_FAILED:
            case STATUS_CONNECTION_BROKEN:
            case STATUS_CONNECTED_TIME_OUT:
            case STATUS_PLAY_FAILED:
            case STATUS_WAKE_UP_FAILED:
            case STATUS_SLEEP:
            case STATUS_NO_RECORD:
                // 1666 contains bits 0x80 and 2 but not 8, so play and audio are disabled and
                // fullscreen keeps its state. The axis stays draggable so another time can be
                // chosen.
                setItemsEnable(1666, false);
                setItemsImageRes(128, R.drawable.icon_play_play);
                timeAxisView.setDragEnabled(true);
                break;
		case STATUS_NO_RECORD_CLOUD_NOW:
                setItemsEnable(1666, false);
                setItemsImageRes(128, R.drawable.icon_play_play);
                timeAxisView.setDragEnabled(true);
		break;
            case STATUS_SHOW_ALERT_VIEW:
                if (isAlertMode)
                    setAlertVisibility(alertBE);
                break;
            case STATUS_HIDE_ALERT_VIEW:
                if (isAlertMode)
                    setAlertVisibility(!alertBE);
                break;
            // Any status not listed disables play and audio and locks the axis.
            default:
                setItemsEnable(1666, false);
                setItemsImageRes(128, R.drawable.icon_play_play);
                timeAxisView.setDragEnabled(false);
                break;
        }
    }
}
