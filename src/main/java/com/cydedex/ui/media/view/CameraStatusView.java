/*
 * Shows a status overlay on a camera video view, turning each playback status into one of six
 * display modes. Each mode sets the icon, message, progress bar, on/off switch and subscribe link.
 * startPlayback stores the camera state and listener. Later status updates and clicks read them,
 * so several status cases, the switch mode and any click depend on that call happening first.
 * Clicks are not handled here: they are passed to the listener as numeric codes. Text sizes read
 * at construction are restored when the view leaves multi-screen. In multi-screen, an orientation
 * change shrinks the text.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.widget.LoadingSwitch;
import com.cydedex.support.widget.animation.Rotation3DAnimation;
import com.cydedex.ui.media.DeviceCameraState;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

public class CameraStatusView extends LinearLayout implements OnClickListener, PlaybackView {

    private Context context = null;

    private LinearLayout statusContainer = null;
    private ImageView statusIcon = null;
    private TextView statusInfo = null;
    private TextView subscribeText = null;
    /**
     * Pixel sizes read from the inflated layout in the constructor; setIsInMultiScreen(false) puts
     * them back.
     */
    private float textSize;
    private float subscribeTextSize;

    private LoadingSwitch itemSwitch = null;
    private LinearLayout switchContainer = null;
    private TextView switchInfo = null;
    private ProgressBar progressBar = null;

    private MessageListener actionListener = null;
    private BasePreviewFragment cameraInfo = null;

    public CameraStatusView(Context context)
    {
        this(context, null);
    }

    public CameraStatusView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CameraStatusView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        this.context = context;
        // inflate attaches the layout with this view as parent, so the findViewById lookups below
        // must run after it to find the child views.
        inflate(context, R.layout.media_view_camera_status, this);
        statusContainer = (LinearLayout) findViewById(R.id.ll_status_container);
        statusIcon = (ImageView) findViewById(R.id.status_iv);
        statusInfo = (TextView) findViewById(R.id.status_tv_info);
        subscribeText = (TextView) findViewById(R.id.txt_subscribe);
        switchContainer = (LinearLayout) findViewById(R.id.item_switch_container);
        itemSwitch = (LoadingSwitch) findViewById(R.id.item_switch);
        switchInfo = (TextView) findViewById(R.id.item_switch_info);
        progressBar = (ProgressBar) findViewById(R.id.status_progressbar);

        // getTextSize returns pixels, which is why the restore uses COMPLEX_UNIT_PX; they are read
        // here before setSmallTextSize can change them.
        textSize = statusInfo.getTextSize();
        subscribeTextSize = subscribeText.getTextSize();

        statusIcon.setOnClickListener(this);
        itemSwitch.setOnClickListener(this);
        subscribeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_switch)
        {
            // The view does not flip the switch itself; the listener decides what a tap means.
            actionListener.onStatusChanged(32);
        } else if (v.getId() == R.id.status_iv)
        {
            // A tap counts only while previewing, when playback is ready, or when the device is
            // offline; a DeviceCameraState whose switch is off swallows the tap.
            if (cameraInfo.isPreviewing() || cameraInfo.isPlaybackReady() || !cameraInfo.isDeviceOnline()) {
                if (cameraInfo instanceof DeviceCameraState) {
                    if (!((DeviceCameraState)cameraInfo).isSwitchOn()) {
                        return;
                    }
                }
                Message msg = new Message();
                // The tag holds the last PlaybackStatus given to setPlaybackStatus, so the
                // listener learns which state was tapped, for example a retry after
                // STATUS_CONNECTION_BROKEN.
                msg.obj = this.getTag();
                actionListener.handleMessage(524288, msg);
            }
        }  else if (v.getId() == R.id.txt_subscribe)
        {
            actionListener.onStatusChanged(262144);
        }
    }

    /**
     * isPortrait is kept by onConfigChanged; isInMultiScreen is kept by setIsInMultiScreen and
     * decides whether orientation changes shrink the text.
     */
    private boolean isPortrait = false;
    private boolean isInMultiScreen = false;

    /**
     * Entering multi-screen only records the flag; the smaller text is applied on the next
     * onConfigChanged.
     */
    public void setIsInMultiScreen(boolean isMultiScreen){
        isInMultiScreen = isMultiScreen;
        if (!isMultiScreen) {
            statusInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            subscribeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subscribeTextSize);
        }
    }

    public void setSmallTextSize(boolean isPort){
        // setTextSize(float) uses scaled pixels, so both texts become 10sp.
        statusInfo.setTextSize(isPort ? 10 : 10);
        subscribeText.setTextSize(isPort ? 10 : 10);
    }

    @Override
    public void onConfigChanged(Configuration newConfig)
    {
        // Any orientation other than portrait, including undefined, counts as not portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }
        if (isInMultiScreen) {
            setSmallTextSize(isPortrait);
        }
    }

    @Override
    public void setDevice(DeviceItem item) {
    }

    @Override
    public void startPlayback(BasePreviewFragment cameraState, DevicePlayer player, MessageListener listener) {
        // Only the camera state and listener are kept; the player argument is not stored.
        cameraInfo = cameraState;
        actionListener = listener;
    }

    @Override
    public void setStream(int stream){
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status){
        // The tag is set before the network check, so after the early return a tap still reports
        // the status that was requested, not the network message on screen.
        this.setTag(status);
        // No network overrides every status: STATUS_DO_PLAYING while offline shows the retry icon
        // and network message instead of hiding the view.
        if(!CommonUtils.isNetworkAvailable(getContext())){
            applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.tip_network_unavailable);
            return;
        }
        switch (status) {
            case STATUS_INITIAL:
            case STATUS_INIT_DATE:
            case STATUS_CHANGE_DATE:
            case STATUS_REFRESH_DEV_INFO:
            case STATUS_START_PLAY:
            case STATUS_DO_WAKE_UP:
                // applyState returns early when LOADING is already the mode, skipping its own
                // setVisibility. If STATUS_DO_PLAYING hid the view while the mode was LOADING, a
                // later STATUS_START_PLAY would leave it hidden without this line.
                if(getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                applyState(DisplayMode.LOADING, R.drawable.icon_secure, R.string.txt_video_loading);
                break;
            case STATUS_PAUSE_PLAYING:
                // A pause changes the display only when the camera reports off; otherwise the
                // current display stays.
                if(!cameraInfo.isCameraOn()) {
                    applyState(DisplayMode.NORMAL, R.drawable.icon_play_paused, -1);
                }
                break;
            case STATUS_RESUME_PLAYING:
                if(cameraInfo.isCameraOn() && !cameraInfo.isStreamSuspended())
                {
                    applyState(DisplayMode.SWITCH, R.drawable.play_status_turnoff, -1);
                }
                else {
                    // Made visible here for the same reason as the loading group: applyState may
                    // return early if the mode is already LOADING.
                    setVisibility(View.VISIBLE);
                    applyState(DisplayMode.LOADING, R.drawable.icon_secure, R.string.txt_wait_loading);
                }
                break;
            case STATUS_DO_PLAYING:
                // Hides the whole overlay without touching displayState.
                setVisibility(View.GONE);
                break;
            case STATUS_CHANGE_STREAM:
                // Resetting the mode gets past applyState's LOADING early return, so the "wait"
                // text and a fresh animation are applied even if loading was already shown.
                displayState = DisplayMode.NORMAL;
                applyState(DisplayMode.LOADING, R.drawable.icon_secure, R.string.txt_wait_loading);
                break;
            case STATUS_CAMERA_OFF:
                // Switch mode is applied here only when cameraInfo reports the camera on;
                // otherwise nothing changes.
                if(cameraInfo.isCameraOn()) {
                    applyState(DisplayMode.SWITCH, R.drawable.play_status_turnoff, -1);
                }
                break;
            case STATUS_CAMERA_OPENING:
                // The switch state is set before applyState so it is already in place when switch
                // mode shows the container.
                if(cameraInfo.getCameraState() == 0) {
                    itemSwitch.setState(2);
                    applyState(DisplayMode.SWITCH, R.drawable.play_status_turnoff, -1);
                }
                break;
            case STATUS_CAMERA_OPEN_FAILED:
                itemSwitch.setState(3);
                applyState(DisplayMode.SWITCH, R.drawable.play_status_turnoff, -1);
                break;
            case STATUS_OFFLINE:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_offline, R.string.txt_play_status_offline);
                break;
            case STATUS_PERMISSION_LIMITED:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_failed, R.string.txt_play_status_limited);
                break;
            case STATUS_CONNECTION_BROKEN:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.txt_play_status_connect_broken);
                break;
            case STATUS_CONNECTED_TIME_OUT:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.tip_play_connection_timeout);
                break;
            case STATUS_PLAY_FAILED:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.txt_video_play_failed);
                break;
            case STATUS_WAKE_UP_FAILED:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.txt_play_status_wake_up_failed);
                break;
            case STATUS_SLEEP:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.txt_play_status_sleep);
                break;
            case STATUS_NO_RECORD:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_failed, R.string.tip_sdplay_no_record);
                break;
            case STATUS_GET_RECORD_FAILED:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_failed, R.string.txt_get_record_list_failed);
                break;
            case STATUS_NOT_SUB_CLOUD_SERVICE:
                applyState(DisplayMode.SUBSCRIBE, R.drawable.play_status_failed, R.string.txt_play_status_not_subscribe_cloud_service);
                break;
            case STATUS_SUB_CLOUD_SERVICE_EXPIRED:
                applyState(DisplayMode.EXPIRED_SUBSCRIBE, R.drawable.play_status_failed, R.string.txt_play_status_subscribe_cloud_service_expired);
                break;
            case STATUS_NO_RECORD_CLOUD:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_failed, R.string.cloud_record_not_exist_in_the_day);
                break;
            case STATUS_NO_RECORD_CLOUD_NOW:
                // An if_cvr of 2 picks upgrade mode with a go-to-upgrade link; any other value
                // shows the plain no-record message.
                if(cameraInfo.deviceItem.if_cvr == 2){
                    applyState(DisplayMode.UPGRADE, R.drawable.play_status_failed, R.string.cloud_record_not_exist_upgrade);
                } else {
                    applyState(DisplayMode.NORMAL, R.drawable.play_status_failed, R.string.cloud_record_not_exist);
                }
                break;
            case STATUS_NETWORK_UNAVAILABLE:
                applyState(DisplayMode.NORMAL, R.drawable.play_status_retry, R.string.tip_network_unavailable);
                break;
            case STATUS_PLAY_FINISHED:
                // A textId of -1 hides the message and leaves only the paused icon.
                applyState(DisplayMode.NORMAL, R.drawable.icon_play_paused, -1);
                break;
            // Statuses not listed leave the display as it is, though the tag was still updated.
            default:
                break;
        }
    }

    /**
     * Last mode applied; null until the first applyState, and only read to skip repeated LOADING
     * calls.
     */
    private DisplayMode displayState;

    /**
     * Picks which child views show from the mode. An iconId or textId of zero or below (callers
     * pass -1) keeps the previous icon image or hides the message. The view is always made visible
     * unless the LOADING early return is taken.
     */
    private void applyState(DisplayMode mode, int iconId, int textId)
    {
        // Repeated LOADING calls are ignored so the rotation isn't restarted. For example,
        // STATUS_INITIAL then STATUS_START_PLAY keeps the "video loading" text, and a different
        // loading text is shown only if displayState is reset first.
        if(displayState == mode && mode == DisplayMode.LOADING){
            return;
        }
        displayState = mode;
        this.setVisibility(VISIBLE);
        switch (mode) {
            case NORMAL:
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                switchContainer.setVisibility(View.GONE);
                subscribeText.setVisibility(View.GONE);
                if (iconId > 0) {
                    statusIcon.setImageResource(iconId);
                }
                if (textId > 0) {
                    statusInfo.setVisibility(VISIBLE);
                    statusInfo.setText(textId);
                } else {
                    statusInfo.setVisibility(GONE);
                }
                break;
            case LOADING:
                progressBar.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.VISIBLE);
                switchContainer.setVisibility(View.GONE);
                subscribeText.setVisibility(View.GONE);
                if (iconId > 0) {
                    statusIcon.setImageResource(iconId);
                }
                if (textId > 0) {
                    statusInfo.setVisibility(VISIBLE);
                    statusInfo.setText(textId);
                } else {
                    statusInfo.setVisibility(GONE);
                }
                break;
            case SWITCH:
                progressBar.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                switchContainer.setVisibility(View.VISIBLE);
                // The container shows for every device, but the switch inside it only for owned
                // devices; this reads cameraInfo, so startPlayback must have run.
                itemSwitch.setVisibility(cameraInfo.deviceItem.isOwned() ? View.VISIBLE : View.GONE);
                subscribeText.setVisibility(View.GONE);
                if (iconId > 0) {
                    statusIcon.setImageResource(iconId);
                }
                if (textId > 0) {
                    statusInfo.setVisibility(VISIBLE);
                    statusInfo.setText(textId);
                } else {
                    statusInfo.setVisibility(GONE);
                }
                break;
            case SUBSCRIBE:
            case EXPIRED_SUBSCRIBE:
            case UPGRADE:
                progressBar.setVisibility(View.GONE);
                // The icon is hidden in these modes but its image is still set, so it is ready
                // when another mode shows it.
                statusIcon.setVisibility(View.GONE);
                switchContainer.setVisibility(View.GONE);
                subscribeText.setVisibility(View.VISIBLE);
                if (iconId > 0) {
                    statusIcon.setImageResource(iconId);
                }
                if (textId > 0) {
                    statusInfo.setVisibility(VISIBLE);
                    statusInfo.setText(textId);
                } else {
                    statusInfo.setVisibility(GONE);
                }
                // SUBSCRIBE sets no link text, so it keeps whatever the link last showed, from the
                // layout or an earlier expired or upgrade mode.
                if(mode == DisplayMode.EXPIRED_SUBSCRIBE){
                    subscribeText.setText(R.string.go_to_subscribe);
                }
                if(mode == DisplayMode.UPGRADE){
                    subscribeText.setText(R.string.go_to_upgrade);
                }
                break;
        }
        // The animation is handled after the views are set up: only LOADING starts the endless 3D
        // rotation, and every other mode stops any running animation.
        if (mode == DisplayMode.LOADING)
        {
            Animation rotateAnimation = new Rotation3DAnimation();
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            statusIcon.startAnimation(rotateAnimation);
        } else if (statusIcon.getAnimation() != null) {
            statusIcon.clearAnimation();
        }
    }

    /**
     * Layout modes chosen by setPlaybackStatus; SUBSCRIBE, EXPIRED_SUBSCRIBE and UPGRADE share one
     * layout and differ only in link text.
     */
    private enum DisplayMode {
        NORMAL,
        LOADING,
        SWITCH,
        SUBSCRIBE,
        EXPIRED_SUBSCRIBE,
        UPGRADE
    }

    @Override
    public void setPlayer(DevicePlayer player) {

    }

    @Override
    public void handleMessage2(int msgId, Message msg) {

    }

    @Override
    public void onStatus(int status, int action) {
    }

    @Override
    public void onResult2(int action, boolean ret, String msg) {
        // Only a successful result for action 5 hides the overlay; other actions and failures
        // leave it alone.
        if (action == 5 && ret)
            setVisibility(View.GONE);
    }

    @Override
    public void onError(int errCode, String msg) {
    }

    @Override
    public void release() {
    }

    @Override
    public void setPlayStatus(int status) {

    }

    /**
     * The item setters accept calls but change nothing in this view.
     */
    public void setItemsEnable(int items, boolean enabled) {

    }

    public void setItemsImageRes(int items, int resId) {

    }

    public void setItemsSelected(int items, boolean enabled) {
    }

    public void setItemsVisibility(int items, int visibility) {
    }
}
