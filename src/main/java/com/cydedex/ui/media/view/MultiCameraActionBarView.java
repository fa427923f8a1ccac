/*
 * Shows a portrait-only action bar with two buttons, full screen and single screen. The buttons
 * are named by the bit flags 8 and 0x2000000. The setItems methods take these flags ORed into a
 * mask, so one call can act on either button or both. A click passes the button's own flag to the
 * listener stored by startPlayback; clicks before that are dropped. The bar is hidden in landscape
 * and for play statuses 1 to 5.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

public class MultiCameraActionBarView extends LinearLayout implements OnClickListener, PlaybackView {

    private Context context = null;

    private ImageView fullScreenIcon = null;
    private ImageView singleScreenIcon = null;

    private MessageListener actionListener = null;
    private BasePreviewFragment cameraInfo = null;
    private DevicePlayer player = null;

    public MultiCameraActionBarView(Context context)
    {
        this(context, null);
    }

    public MultiCameraActionBarView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MultiCameraActionBarView(Context context, AttributeSet attrs, int style)
    {
        super(context, attrs, style);
        // Logs the call for tracing.
        Logger.trace();
        this.context = context;
        inflate(context, R.layout.media_view_camera_bar_multi, this);
        fullScreenIcon = (ImageView) findViewById(R.id.item_enter_full_screen);
        singleScreenIcon = (ImageView) findViewById(R.id.item_single_screen);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ViewCameraBar);
        typedArray.recycle();

        fullScreenIcon.setOnClickListener(this);
        singleScreenIcon.setOnClickListener(this);
    }
    @Override
    public void onConfigChanged(Configuration newConfig)
    {
        // Landscape or undefined orientation hides the bar; portrait shows it.
        boolean isPort = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPort) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void setDevice(DeviceItem item) {
    }

    @Override
    public void startPlayback(BasePreviewFragment cameraState, DevicePlayer player, MessageListener listener) {
        // The player is kept here and can later be replaced through setPlayer.
        cameraInfo = cameraState;
        this.player = player;
        actionListener = listener;

        // 8: enter full screen item, 0x2000000: single screen item
        setItemsVisibility(8 | 0x2000000, View.VISIBLE);
    }

    @Override
    public void setStream(int stream)
    {
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status)
    {
        // No status has a case, so playback status never changes the bar.
        switch (status) {
            default:
                break;
        }
    }

    @Override
    public void onStatus(int status, int action)
    {
    }

    @Override
    public void onResult2(int action, boolean ret, String msg)
    {
    }

    @Override
    public void setPlayStatus(int status) {
        // Status 0 shows the bar, 1 to 5 hide it, and any other value such as 7 leaves visibility
        // unchanged.
        switch (status) {
            case 0:
                setVisibility(VISIBLE);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Guards clicks that come before startPlayback has stored a listener; they are logged and
        // ignored.
        if(actionListener == null){
            Logger.info("this.mActionListener == null");
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.item_enter_full_screen:
                // The code sent equals the full-screen item flag.
                actionListener.onStatusChanged(8);
                break;
            case R.id.item_single_screen:
                // 33554432 equals 0x2000000, the single-screen item flag, so each button reports
                // its own flag.
                actionListener.onStatusChanged(33554432);
                break;
            default:
                break;
        }
    }

    /**
     * Each flag bit is tested separately and other bits are ignored: a mask of 8 affects only the
     * full-screen icon, while 8 | 0x2000000 affects both.
     */
    public void setItemsEnable(int items, boolean enabled) {
        if ((items & 8) != 0) {
            fullScreenIcon.setEnabled(enabled);
        }

        if ((items & 0x2000000) != 0 && singleScreenIcon != null) {
            singleScreenIcon.setEnabled(enabled);
        }
    }

    public void setItemsImageRes(int items, int resId) {
        if ((items & 8) != 0) {
            fullScreenIcon.setImageResource(resId);
        }

        if ((items & 0x2000000) != 0 && singleScreenIcon != null) {
            singleScreenIcon.setImageResource(resId);
        }
    }

    public void setItemsSelected(int items, boolean enabled) {
        if ((items & 8) != 0) {
            fullScreenIcon.setSelected(enabled);
        }

        if ((items & 0x2000000) != 0 && singleScreenIcon != null) {
            singleScreenIcon.setSelected(enabled);
        }
    }

    /**
     * The two icons are handled independently, so their order makes no difference to the result.
     */
    public void setItemsVisibility(int items, int visibility) {
        if ((items & 0x2000000) != 0 && singleScreenIcon != null) {
            singleScreenIcon.setVisibility(visibility);
        }

        if ((items & 8) != 0 && fullScreenIcon != null) {
            fullScreenIcon.setVisibility(visibility);
        }
    }

    @Override
    public void onError(int errCode, String msg) {
    }

    @Override
    public void handleMessage2(int msgId, Message msg) {

    }

    @Override
    public void release()
    {
    }

    @Override
    public void setPlayer(DevicePlayer player)
    {
        // Replaces the player stored by startPlayback.
        this.player = player;
    }
}
