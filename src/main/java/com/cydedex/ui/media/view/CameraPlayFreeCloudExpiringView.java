/*
 * Shows a one-time banner, with a subscribe link and a close button, when a device's cloud record
 * is close to its end time. startPlayback checks the device flags and the CloudDeviceManager
 * record. If the time left is within three days and AlarmInfoStore has no reminder stored for that
 * device, it saves the reminder and shows the formatted text. The view registers with the default
 * EventBus in the constructor and again on attach if it is not registered, and unregisters on
 * detach.
 */
package com.cydedex.ui.media.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DevicePlayer;
import com.cydedex.library.event.EventMessage;
import com.cydedex.manager.CloudDeviceManager;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DateUtils;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;
import com.cydedex.ui.media.playback.MessageListener;
import com.cydedex.ui.media.playback.PlaybackView;
import com.cydedex.ui.media.snapshot.BasePreviewFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraPlayFreeCloudExpiringView extends RelativeLayout implements View.OnClickListener, PlaybackView {
    private TextView expiringText;
    private TextView subscribeText;
    private ImageView closeIcon;

    private BasePreviewFragment playContext;
    private DevicePlayer       player;
    private MessageListener    actionListener;

    public CameraPlayFreeCloudExpiringView(Context context) {
        this(context, null);
    }

    public CameraPlayFreeCloudExpiringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPlayFreeCloudExpiringView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.media_merge_cloud_expiring_soon, this);

        expiringText = (TextView) findViewById(R.id.tv_free_cloud_expiring_soon);
        subscribeText = (TextView) findViewById(R.id.tv_free_cloud_expiring_soon_subscribe);
        closeIcon = (ImageView) findViewById(R.id.iv_free_cloud_expiring_soon_close);

        // Newlines in the string resource become <br/> because Html.fromHtml treats a plain
        // newline as ordinary whitespace.
        String subString = getResources().getString(R.string.txt_free_cloud_expiring_soon_subscribe).replace("\n", "<br/>");
        subscribeText.setText(Html.fromHtml(subString));

        subscribeText.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        // Registering again in onAttachedToWindow restores the subscription after a detach removed
        // it. The isRegistered checks prevent EventBus from throwing on a double registration.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Guarded so that detaching a view that is no longer registered does not throw.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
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
        // Continues only for an owned device with both support_cvr and if_cvr equal to 1.
        if ((!item.isOwned()) || item.support_cvr != 1 || item.if_cvr != 1) {
            return;
        }
        CloudDeviceItem cloudInfo = CloudDeviceManager.getInstance().getCloudDevice(item.physical_id);
        // A cloud record must exist and have status 1, or the banner stays as it is.
        if (cloudInfo == null || cloudInfo.status != 1) {
            return;
        }

        // remind once per device when less than three days are left
        long lNowTime = System.currentTimeMillis() / 1000;
        // end_time is in seconds, so the current time is divided to match. For example, end_time
        // 1,000,000 with now at 900,000 leaves 100,000 s, which is within the 259,200 s limit.
        long lLeftTime = cloudInfo.end_time - lNowTime;
        // The key includes physical_id, so each device is reminded once, independently of the
        // others.
        boolean bReminded = AlarmInfoStore.getBoolean("free_cloud_expiring" + item.physical_id, false);
        if (lLeftTime > 0 && lLeftTime <= (3 * 24 * 60 * 60) && !bReminded) {
            // The flag is saved before the banner is shown, so closing the banner or reopening
            // playback does not show it again.
            AlarmInfoStore.putBoolean("free_cloud_expiring" + item.physical_id, true);
            // This is the only place in the class that makes the banner visible.
            setVisibility(VISIBLE);
            String strFmt = getResources().getString(R.string.txt_free_cloud_expiring_soon);
            // end_time is scaled to milliseconds for formatting. The format string then takes the
            // device name followed by this date.
            String strExpireFormat = DateUtils.formatTime("MM/dd/yyyy", cloudInfo.end_time * 1000L);
            String strExpire = String.format(strFmt, item.getDeviceName(), strExpireFormat);
            expiringText.setText(strExpire);
        }
    }

    @Override
    public void release() {
        // do nothing
    }

    @Override
    public void onConfigChanged(Configuration config) {
        // do nothing
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEventBus(EventMessage event) {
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
        // do nothing
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_free_cloud_expiring_soon_close:
                setVisibility(GONE);
                break;
            // Hides the banner and then opens the subscription screen for this device's
            // physical_id. It reads playContext, so it depends on startPlayback having run.
            case R.id.tv_free_cloud_expiring_soon_subscribe:
                setVisibility(GONE);
                CloudSubscribeNavigator.openCloudSubscribe(getContext(), playContext.getDeviceItem().physical_id);
                break;
            default:
                break;
        }
    }

    /**
     * This banner has no addressable items, so the mask setters do nothing.
     */
    public void setItemsEnable(int itemIds, boolean isEnable) {

    }

    public void setItemsImageRes(int itemIds, int resId) {

    }

    public void setItemsSelected(int itemIds, boolean isSelected) {

    }

    public void setItemsVisibility(int itemIds, int visibility) {

    }

    @Override
    public void setStream(int stream) {
        // do nothing
    }

    @Override
    public void setPlayer(DevicePlayer player) {
        this.player = player;
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status) {
        // do nothing
    }
}
