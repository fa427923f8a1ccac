/*
 * Shows the doorbell incoming-call panel and passes its voice-message, refuse and accept taps to
 * the shared CallingController instance. startPlayback stores the preview fragment, gets the
 * controller, and shows the voice-message button only for owned devices. release stops the call
 * through stopCalling2. The panel's visibility follows setPlayStatus codes. The other PlaybackView
 * callbacks and the item setters do nothing.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.ui.media.doorbell.CallingController;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

public class CameraCallingView extends LinearLayout implements View.OnClickListener, PlaybackView {
    /**
     * Obtained in startPlayback. release and onClick dereference it, so they depend on
     * startPlayback having run.
     */
    private CallingController callingController;
    private TextView voiceMsgText;
    private TextView refuseText;
    private TextView acceptText;

    /**
     * Used by the voice-message click to reach the hosting activity and its support fragment
     * manager.
     */
    private BasePreviewFragment playContext;

    public CameraCallingView(Context context) {
        this(context, null);
    }

    public CameraCallingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraCallingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the calling layout into this view before the three text buttons are looked up.
        inflate(context, R.layout.media_view_doorbell_calling, this);

        voiceMsgText = (TextView) findViewById(R.id.calling_tv_voice_msg);
        refuseText = (TextView) findViewById(R.id.calling_tv_refuse);
        acceptText = (TextView) findViewById(R.id.calling_tv_accept);

        voiceMsgText.setOnClickListener(this);
        acceptText.setOnClickListener(this);
        refuseText.setOnClickListener(this);
    }

    @Override
    public void setDevice(DeviceItem device) {
        // do nothing
    }

    @Override
    public void startPlayback(BasePreviewFragment context, DevicePlayer player, MessageListener listener) {
        playContext = context;
        callingController = CallingController.getInstance();
        // Non-owned devices do not get the voice-message option, so that button is GONE for them.
        voiceMsgText.setVisibility(context.getDeviceItem().isOwned() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void release() {
        callingController.stopCalling2();
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // do nothing
    }

    @Override
    public void handleMessage2(int what, Message msg) {
        // do nothing
    }

    @Override
    public void onResult2(int what, boolean result, String errMsg) {
        // do nothing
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
        // Statuses 1, 3 and 5 show the panel, and 0, 2 and 4 hide it. Compared with the action
        // bar, the two swap for 1, 3 and 5 and for 0 and 2, and both are hidden for 4.
        switch (status) {
            case 0:
                setVisibility(View.GONE);
                break;
            case 1:
                setVisibility(View.VISIBLE);
                break;
            case 2:
            case 4:
                setVisibility(View.GONE);
                break;
            case 3:
            case 5:
                setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.calling_tv_voice_msg:
                // The menu is hosted by the fragment's activity and its support fragment manager.
                callingController.showVoiceMessageMenu(playContext.getActivity(), playContext.getActivity().getSupportFragmentManager());
                break;
            case R.id.calling_tv_refuse:
                callingController.refuseCall2();
                break;
            case R.id.calling_tv_accept:
                callingController.acceptCall2();
                break;
            default:
                break;
        }
    }

    /**
     * This panel has no addressable items, so calls to the mask setters have no effect.
     */
    public void setItemsEnable(int itemIds, boolean isEnable) {
    }

    public void setItemsImageRes(int itemIds, int resId) {
    }

    public void setItemsSelected(int itemIds, boolean isSelected) {
    }

    public void setItemsVisibility(int itemIds, int visibility) {
    }

    /**
     * The player is ignored, because this panel acts only through CallingController.
     */
    @Override
    public void setPlayer(DevicePlayer player) {
    }

    @Override
    public void setStream(int stream) {
        // do nothing
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status) {
    }
}
