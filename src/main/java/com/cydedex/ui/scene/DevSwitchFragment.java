/*
 * Shows and edits one device's switch settings inside one scene mode, then hands the edited
 * settings back over the event bus. newInstance stores a ModeInfo and a PushAlarmItem as
 * arguments. initViews looks up every row and wires each row's turn-on and turn-off items to
 * onClick. initData reads the arguments, decides which rows to show from the item's device type,
 * ownership, passive flag and current values, and paints each row. Each set*State method both
 * paints a row and writes its value into the shared pushAlarmItem, so the item always matches the
 * screen. onStop posts that item under message 316.
 */
package com.cydedex.ui.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.ModeInfo;
import com.cydedex.data.PushAlarmItem;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.widget.itemview.TextTextItemView;

public class DevSwitchFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Argument key for the ModeInfo; newInstance writes it and initData reads it back.
     */
    private static final String EXTRA_MODE_INFO = "extra_mode_info";

    private static final String EXTRA_PUSH_ALARM_ITEM = "extra_push_alarm_item";

    /**
     * Only mode_name is read, for the title and the heading text.
     */
    private ModeInfo modeInfo;

    /**
     * Holds the settings being edited. The set*State methods change its fields in place, and
     * submitSettings posts this same object, so receivers see every click made on this screen.
     */
    private PushAlarmItem pushAlarmItem;

    //Views
    private TextView modeName;

    /**
     * Each setting has four views. The container is shown or hidden in initData, the summary item
     * shows the on, off or no-change text, and the turn-on and turn-off items show which choice is
     * selected.
     */
    private View cameraView;
    private TextTextItemView camera;
    private TextTextItemView cameraTurnOn;
    private TextTextItemView cameraTurnOff;

    private View lightView;
    private TextTextItemView light;
    private TextTextItemView lightTurnOn;
    private TextTextItemView lightTurnOff;

    private View accessView;
    private TextTextItemView access;
    private TextTextItemView accessTurnOn;
    private TextTextItemView accessTurnOff;

    private View motionDetectionView;
    private TextTextItemView motionDetection;
    private TextTextItemView motionDetectionTurnOn;
    private TextTextItemView motionDetectionTurnOff;

    private View notificationView;
    private TextTextItemView notification;
    private TextTextItemView notificationTurnOn;
    private TextTextItemView notificationTurnOff;

    private View shareView;
    private TextTextItemView share;
    private TextTextItemView shareTurnOn;
    private TextTextItemView shareTurnOff;

    /**
     * Both arguments must be non-null, because initData casts them back and reads their fields
     * with no null check.
     */
    public static DevSwitchFragment newInstance(ModeInfo modeInfo, PushAlarmItem pushAlarmItem) {
        DevSwitchFragment fragment = new DevSwitchFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_MODE_INFO, modeInfo);
        bundle.putParcelable(EXTRA_PUSH_ALARM_ITEM, pushAlarmItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts the item itself rather than a copy, so the fields hold the latest values set by the
     * set*State methods.
     */
    private void submitSettings() {
        EventMessage message = new EventMessage();
        message.what = 316;
        message.obj = pushAlarmItem;
        EventBus.post(message);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_scene_mode_dev_switch, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // initData reads the view fields, so initViews must already have assigned them before this
        // runs.
        modeInfo = (ModeInfo) parcelableFromArguments(EXTRA_MODE_INFO);
        pushAlarmItem = (PushAlarmItem) parcelableFromArguments(EXTRA_PUSH_ALARM_ITEM);
        setTitle(modeInfo.mode_name);

        // For example, device_name "Cam" and mode_name "Away" give the heading "Cam in Away".
        modeName.setText(pushAlarmItem.device_name + " in " + modeInfo.mode_name);

        // The light row is shown for device type 6 only; every other type hides it.
        if (pushAlarmItem.device_type == 6) {
            lightView.setVisibility(View.VISIBLE);
        } else {
            lightView.setVisibility(View.GONE);
        }

        //是否有运动检测
        if (pushAlarmItem.device_type == 31) {
            motionDetectionView.setVisibility(View.VISIBLE);
        } else {
            motionDetectionView.setVisibility(View.GONE);
        }

        // The camera row needs all of the following: is_owner 1, device_on not -1, is_passive 0,
        // and a type outside the nine listed. For example, an owned, non-passive type 5 with
        // device_on 0 shows the row, while type 2 hides it whatever the other fields are.
        if (pushAlarmItem.is_owner == 1 && pushAlarmItem.device_on != -1 &&
                pushAlarmItem.device_type != 6 &&
                pushAlarmItem.device_type != 3 &&
                pushAlarmItem.device_type != 8 &&
                pushAlarmItem.device_type != 1 &&
                pushAlarmItem.device_type != 30 &&
                pushAlarmItem.device_type != 15 &&
                pushAlarmItem.device_type != 16 &&
                pushAlarmItem.device_type != 2 &&
                pushAlarmItem.device_type != 19 &&
                pushAlarmItem.is_passive == 0) {
            cameraView.setVisibility(View.VISIBLE);
        } else {
            cameraView.setVisibility(View.GONE);
        }

        // The access row uses a different type list and does not check is_passive. It needs
        // is_owner 1, use_on not -1, and a type outside 20, 19, 28, 31, 32 and 33.
        if (pushAlarmItem.is_owner == 1 && pushAlarmItem.use_on != -1 &&
                pushAlarmItem.device_type != 20 &&
                pushAlarmItem.device_type != 19 &&
                pushAlarmItem.device_type != 28 &&
                pushAlarmItem.device_type != 31 &&
                pushAlarmItem.device_type != 33 &&
                pushAlarmItem.device_type != 32) {
            accessView.setVisibility(View.VISIBLE);
        } else {
            accessView.setVisibility(View.GONE);
        }

        // these device types have no notification switch
        if (pushAlarmItem.device_type == 30 ||
                pushAlarmItem.device_type == 15 ||
                pushAlarmItem.device_type == 16 ||
                pushAlarmItem.device_type == 19 ||
                pushAlarmItem.device_type == 2){
            notificationView.setVisibility(View.GONE);
        }

        // This check is separate from the type check above, and either one can hide the row.
        // Neither one makes the row visible, so if both fail the row keeps the visibility it
        // already had.
        if (pushAlarmItem.alarm_push == 2 ||
                pushAlarmItem.alarm_push == 3) {
            notificationView.setVisibility(View.GONE);
        }

        //是否有设置分享
        if (pushAlarmItem.is_owner == 1 &&
                pushAlarmItem.is_passive == 0 &&
                pushAlarmItem.device_type != 31 ) {
            // Sharing needs an owned, non-passive device of any type except 31.
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }

        // Paints every row from the item's current values, including rows that are hidden. Each
        // setter writes the same value back, so the item does not change until the user clicks.
        setCameraState(pushAlarmItem.device_on);
        setLightState(pushAlarmItem.light_switch);
        setAccessState(pushAlarmItem.use_on);
        setMotionDetectionState(pushAlarmItem.motion_detection);
        setNotificationState(pushAlarmItem.alarm_push);
        setShareState(pushAlarmItem.share_on);
    }

    @Override
    protected void initViews() {
        // The summary items get no click listener. Only the turn-on and turn-off items change a
        // value, through onClick.
        modeName = (TextView) findViewById(R.id.tv_mode_name);

        cameraView = findViewById(R.id.item_camera_view);
        camera = (TextTextItemView) findViewById(R.id.item_camera);
        cameraTurnOn = (TextTextItemView) findViewById(R.id.item_camera_turn_on);
        cameraTurnOff = (TextTextItemView) findViewById(R.id.item_camera_turn_off);
        cameraTurnOn.setOnClickListener(this);
        cameraTurnOff.setOnClickListener(this);

        lightView = findViewById(R.id.item_light_view);
        light = (TextTextItemView) findViewById(R.id.item_light);
        lightTurnOn = (TextTextItemView) findViewById(R.id.item_light_turn_on);
        lightTurnOff = (TextTextItemView) findViewById(R.id.item_light_turn_off);
        lightTurnOn.setOnClickListener(this);
        lightTurnOff.setOnClickListener(this);

        accessView = findViewById(R.id.item_access_view);
        access = (TextTextItemView) findViewById(R.id.item_access);
        accessTurnOn = (TextTextItemView) findViewById(R.id.item_access_turn_on);
        accessTurnOff = (TextTextItemView) findViewById(R.id.item_access_turn_off);
        accessTurnOn.setOnClickListener(this);
        accessTurnOff.setOnClickListener(this);

        motionDetectionView = findViewById(R.id.item_motion_detection_view);
        motionDetection = (TextTextItemView) findViewById(R.id.item_motion_detection);
        motionDetectionTurnOn = (TextTextItemView) findViewById(R.id.item_motion_detection_turn_on);
        motionDetectionTurnOff = (TextTextItemView) findViewById(R.id.item_motion_detection_turn_off);
        motionDetectionTurnOn.setOnClickListener(this);
        motionDetectionTurnOff.setOnClickListener(this);

        notificationView = findViewById(R.id.item_notification_view);
        notification = (TextTextItemView) findViewById(R.id.item_notification);
        notificationTurnOn = (TextTextItemView) findViewById(R.id.item_notification_turn_on);
        notificationTurnOff = (TextTextItemView) findViewById(R.id.item_notification_turn_off);
        notificationTurnOn.setOnClickListener(this);
        notificationTurnOff.setOnClickListener(this);

        shareView = findViewById(R.id.item_share_view);
        share = (TextTextItemView) findViewById(R.id.item_share);
        shareTurnOn = (TextTextItemView) findViewById(R.id.item_share_turn_on);
        shareTurnOff = (TextTextItemView) findViewById(R.id.item_share_turn_off);
        shareTurnOn.setOnClickListener(this);
        shareTurnOff.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each turn-on id to 1 and each turn-off id to 0. Nothing is posted here; changes are
        // only sent when onStop calls submitSettings.
        switch (v.getId()) {
            case R.id.item_camera_turn_on:
                setCameraState(1);
                break;
            case R.id.item_camera_turn_off:
                setCameraState(0);
                break;
            case R.id.item_access_turn_on:
                setAccessState(1);
                break;
            case R.id.item_access_turn_off:
                setAccessState(0);
                break;
            case R.id.item_light_turn_on:
                setLightState(1);
                break;
            case R.id.item_light_turn_off:
                setLightState(0);
                break;
            case R.id.item_motion_detection_turn_on:
                setMotionDetectionState(1);
                break;
            case R.id.item_motion_detection_turn_off:
                setMotionDetectionState(0);
                break;
            case R.id.item_notification_turn_on:
                setNotificationState(1);
                break;
            case R.id.item_notification_turn_off:
                setNotificationState(0);
                break;
            case R.id.item_share_turn_on:
                setShareState(1);
                break;
            case R.id.item_share_turn_off:
                setShareState(0);
                break;
        }
    }

    /**
     * Chooses between three states. Status 1 selects turn-on and shows the on text. Status 0
     * selects turn-off and shows the off text. Any other value, such as -1, selects neither and
     * shows the no-change text. The status is written into use_on unchanged, so -1 stays -1.
     */
    private void setAccessState(int status) {
        if (status == 1) {
            accessTurnOn.setSelect(true);
            accessTurnOff.setSelect(false);
            access.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            accessTurnOff.setSelect(true);
            accessTurnOn.setSelect(false);
            access.setValueText(getString(R.string.status_turn_off));
        } else {
            accessTurnOn.setSelect(false);
            accessTurnOff.setSelect(false);
            access.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.use_on = status;
    }

    /**
     * Uses the same three-way rule as setAccessState, and stores the value in device_on.
     */
    private void setCameraState(int status) {
        if (status == 1) {
            cameraTurnOn.setSelect(true);
            cameraTurnOff.setSelect(false);
            camera.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            cameraTurnOn.setSelect(false);
            cameraTurnOff.setSelect(true);
            camera.setValueText(getString(R.string.status_turn_off));
        } else {
            cameraTurnOn.setSelect(false);
            cameraTurnOff.setSelect(false);
            camera.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.device_on = status;
    }

    /**
     * Uses the same three-way rule, and stores the value in light_switch.
     */
    private void setLightState(int status) {
        if (status == 1) {
            lightTurnOn.setSelect(true);
            lightTurnOff.setSelect(false);
            light.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            lightTurnOff.setSelect(true);
            lightTurnOn.setSelect(false);
            light.setValueText(getString(R.string.status_turn_off));
        } else {
            lightTurnOn.setSelect(false);
            lightTurnOff.setSelect(false);
            light.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.light_switch = status;
    }

    /**
     * Uses the same three-way rule, and stores the value in motion_detection.
     */
    private void setMotionDetectionState(int status) {
        if (status == 1) {
            motionDetectionTurnOn.setSelect(true);
            motionDetectionTurnOff.setSelect(false);
            motionDetection.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            motionDetectionTurnOff.setSelect(true);
            motionDetectionTurnOn.setSelect(false);
            motionDetection.setValueText(getString(R.string.status_turn_off));
        } else {
            motionDetectionTurnOn.setSelect(false);
            motionDetectionTurnOff.setSelect(false);
            motionDetection.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.motion_detection = status;
    }

    /**
     * Uses the same three-way rule, and stores the value in alarm_push. Values such as 2 or 3,
     * which hide the row in initData, are shown here as no change.
     */
    private void setNotificationState(int status) {
        if (status == 1) {
            notificationTurnOn.setSelect(true);
            notificationTurnOff.setSelect(false);
            notification.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            notificationTurnOff.setSelect(true);
            notificationTurnOn.setSelect(false);
            notification.setValueText(getString(R.string.status_turn_off));
        } else {
            notificationTurnOn.setSelect(false);
            notificationTurnOff.setSelect(false);
            notification.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.alarm_push = status;
    }

    /**
     * Uses the same three-way rule, and stores the value in share_on.
     */
    private void setShareState(int status) {
        if (status == 1) {
            shareTurnOn.setSelect(true);
            shareTurnOff.setSelect(false);
            share.setValueText(getString(R.string.status_turn_on));
        } else if (status == 0) {
            shareTurnOff.setSelect(true);
            shareTurnOn.setSelect(false);
            share.setValueText(getString(R.string.status_turn_off));
        } else {
            shareTurnOn.setSelect(false);
            shareTurnOff.setSelect(false);
            share.setValueText(getString(R.string.status_no_change));
        }
        pushAlarmItem.share_on = status;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so the item is posted even when nothing changed, and it may be
        // posted again if the fragment stops more than once.
        submitSettings();
    }
}
