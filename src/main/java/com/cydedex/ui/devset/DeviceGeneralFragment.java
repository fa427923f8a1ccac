/*
 * Shows the general settings of one device (ID, name, firmware version, battery level and time
 * zone) and offers rename, password, time zone, upgrade and remove actions. onCreate reads the
 * device and two flags from the arguments built by newInstance. initViews binds the rows and hides
 * some of them by device type. initData writes into those rows and starts asynchronous requests
 * whose callbacks may swap deviceItem for a fresher server copy and fill upgradableIds. Taps go
 * through onClick to child screens started with request codes 1 (upgrade), 2 (rename) and 4 (time
 * zone), and onActivityResult refreshes the matching row. Removal passes through
 * confirmDeleteDevice and then DeleteDeviceListener, which on success posts events and returns to
 * MainActivity.
 */
package com.cydedex.ui.devset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.BatteryLevel;
import com.cydedex.data.TimeZoneItem;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.event.EventBus;
import com.cydedex.manager.CloudDeviceManager;
import com.cydedex.manager.DeviceManager;
import com.cydedex.manager.DeviceManager.DeviceItemCallback;
import com.cydedex.manager.DeviceManager.DeviceListCallback;
import com.cydedex.manager.DeviceManager.ResultListCallback;
import com.cydedex.manager.TimeZoneApi;
import com.cydedex.net.HttpApi.HttpResultListener;
import com.cydedex.net.ResultCodes;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks.ResultListener;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.activity.SelectTimeZone;
import com.cydedex.ui.devset.devupgrade.UpdateDeviceActivity;
import com.cydedex.ui.devset.devupgrade.UpgradeListActivity;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class DeviceGeneralFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate. Query and upgrade callbacks may later replace it with a
     * matching item from the server.
     */
    private DeviceItem deviceItem;

    private TextTextItemView deviceIdItem;
    private TextTextItemView deviceNameItem;
    private TextTextItemView versionItem;
    private TextTextItemView batteryItem;
    private TextTextItemView timeZoneItem;
    private TextTextItemView passwordItem;

    private TextView removeButton;

    /**
     * Physical IDs of this device and of its passive devices that report canUpgrade. A non-empty
     * list turns the version row red and makes tapping it start an upgrade, and more than one
     * entry opens the list screen.
     */
    private List<String> upgradableIds = new ArrayList<>();

    /**
     * The time zone last shown in the row. When present, it is preferred over deviceItem.time_zone
     * when the picker is opened.
     */
    private TimeZoneItem timeZone = null;
    private boolean isPassiveDevice = false;
    /**
     * -1 when the argument is absent. A value of 1 disables the time zone row in initViews.
     */
    private int hubDeviceType = -1;

    /**
     * A cloud check only runs for devices that are owned and have both support_cvr and if_cvr
     * equal to 1. If no cloud record is found, or its status is not 4, the flow goes straight to
     * the ordinary delete confirmation.
     */
    private void confirmDeleteDevice() {
        boolean isSubscribed = false;
        if (deviceItem.isOwned()
                && deviceItem.support_cvr == 1
                && deviceItem.if_cvr == 1) {
            CloudDeviceItem cloudDeviceItem = CloudDeviceManager.getInstance().getCloudDevice(deviceItem.physical_id);
            if (cloudDeviceItem != null && cloudDeviceItem.status == 4) {
                isSubscribed = true;
            }
        }
        if (isSubscribed) {
            DialogUtil.showConfirmDialog(context,
                    String.format(getString(R.string.txt_delete_subscribe_cloud_device), deviceItem.device_name),
                    R.string.no, R.string.txt_delete_subscribe_cloud_device_unsubscribe,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the cloud subscription screen instead of
                            // deleting. Any other button continues to the ordinary delete
                            // confirmation.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                CloudSubscribeNavigator.start(context, deviceItem.physical_id);
                            } else {
                                deleteDevice();
                            }
                        }
                    });
        } else {
            deleteDevice();
        }
    }

    /**
     * The argument keys here must match the ones read back in onCreate.
     */
    public static DeviceGeneralFragment newInstance(final DeviceItem item, boolean isPassiveDevice, int hubDeviceType) {
        DeviceGeneralFragment fragment = new DeviceGeneralFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_item", item);
        args.putBoolean("extra_is_passive_device", isPassiveDevice);
        args.putInt("extra_hub_device_type", hubDeviceType);
        fragment.setArguments(args);
        return fragment;
    }


    private void goToMainActivity() {
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MainActivity and closes the
            // activities above it, rather than stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

        // Runs even when the fragment has no activity, so the screen always closes.
        finish();
    }

    private void setItemValue(TextTextItemView item, String value) {
        item.getValueView().setText(value);
    }

    /**
     * Takes a plain View and casts it, so callers must pass a TextTextItemView.
     */
    private void setItemValueColor(View view, String value, int color) {
        TextTextItemView item = (TextTextItemView) view;
        item.getValueView().setTextColor(color);
        item.getValueView().setText(value);
    }

    private void deleteDevice() {
        // This dialog is the last confirmation. Its listener performs the actual removal.
        DialogUtil.showConfirmDialog(context,
                String.format(getString(R.string.title_dlg_home_delete_device), deviceItem.device_name),
                R.string.cancel, R.string.ok, new DeleteDeviceListener(deviceItem));
    }

    /**
     * FULL gets the full icon and the "full" text. HIGH_80, HIGH_75 and HIGH_50 keep the default
     * "high" text with their own icon. Any other value, including null, falls to the low icon and
     * "low" text. For example, HIGH_75 shows icon_battery_level_high_75 with
     * txt_battery_level_high.
     */
    private void updateBatteryLevel(BatteryLevel level) {
        int resId = R.drawable.icon_battery_level_full;
        int stringId = R.string.txt_battery_level_high;
        if (level == BatteryLevel.FULL) {
            resId = R.drawable.icon_battery_level_full;
            stringId = R.string.txt_battery_level_full;
        } else if (level == BatteryLevel.HIGH_80) {
            resId = R.drawable.icon_battery_level_high_80;
        } else if (level == BatteryLevel.HIGH_75) {
            resId = R.drawable.icon_battery_level_high_75;
        } else if (level == BatteryLevel.HIGH_50) {
            resId = R.drawable.icon_battery_level_high_50;
        } else {
            resId = R.drawable.icon_battery_level_low;
            stringId = R.string.txt_battery_level_low;
        }

        batteryItem.getValueView().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),
                null, null, null);
        batteryItem.getValueView().setText(stringId);
    }

    private void checkUpgradable(List<DeviceItem> items) {
        // The list is only appended to here and never cleared.
        if (deviceItem.canUpgrade()) {
            upgradableIds.add(deviceItem.physical_id);
        }

        ArrayList<AccessItem> passiveDeviceItems = deviceItem.passive_device;
        if (passiveDeviceItems != null) {
            // For each passive device, every item in the reply is scanned, and the entry whose
            // physical_id matches is added if it can upgrade.
            for (AccessItem passiveDevice : passiveDeviceItems) {
                for (int i = 0; i < items.size(); i++) {
                    DeviceItem item = items.get(i);

                    if (item.physical_id.equals(passiveDevice.physical_id) && item.canUpgrade()) {
                        upgradableIds.add(item.physical_id);
                    }
                }
            }
        }

        if (upgradableIds.size() > 0) {
            setItemValueColor(versionItem, getString(R.string.txt_home_device_set_new_update_available),
                    Color.RED);
        } else {
            // With nothing to upgrade, the row shows the current version string in gray.
            setItemValueColor(versionItem, deviceItem.version(), Color.GRAY);
        }
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        setTitle(R.string.txt_setting_set_general);
        setItemValue(deviceIdItem, deviceItem.physical_id);
        setItemValue(deviceNameItem, deviceItem.device_name);

        // Dismissed by whichever query callback below runs. The isShowing check avoids dismissing
        // it twice.
        final Dialog waitDialog = DialogUtil.showLoadingDialog(context);

        // NVRs that have passive devices ask for upgrade info keyed by the NVR's ID and version.
        // All other devices use the plain device list query.
        if (deviceItem.isNvr() && !CommonUtils.isEmpty(deviceItem.passive_device)) {
            DeviceManager.getInstance().requestNvrUpgradeInfo(
                    deviceItem.physical_id, deviceItem.device_version,
                    new ResultListCallback() {
                        @Override
                        public void onResult(int code, List<DeviceItem> deviceItems) {
                            // The reply can arrive after the fragment's views are gone, so all
                            // view work is skipped in that case.
                            if (!isUiReady()) return;

                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }

                            // On success, the matching server item replaces deviceItem so that
                            // version() and canUpgrade reflect fresh data. On failure, the
                            // argument copy is kept and checkUpgradable still runs.
                            if (ResultCodes.isSuccess(code) && !CommonUtils.isEmpty(deviceItems)) {
                                for (DeviceItem item : deviceItems) {
                                    if (item.physical_id.equals(deviceItem.physical_id)) {
                                        deviceItem = item;
                                        break;
                                    }
                                }
                            }

                            checkUpgradable(deviceItems);
                        }
                    });
        } else {
            DeviceManager.getInstance().queryDeviceList(deviceItem, false,
                    new ResultListCallback() {
                        @Override
                        public void onResult(int code, List<DeviceItem> deviceItems) {
                            if (!isUiReady()) return;

                            if (waitDialog != null && waitDialog.isShowing()) {
                                waitDialog.dismiss();
                            }

                            if (ResultCodes.isSuccess(code) && !CommonUtils.isEmpty(deviceItems)) {
                                for (DeviceItem item : deviceItems) {
                                    if (item.physical_id.equals(deviceItem.physical_id)) {
                                        deviceItem = item;
                                        break;
                                    }
                                }
                            }

                            checkUpgradable(deviceItems);
                        }
                    });
        }

        // Type 31 skips the time zone lookup, which matches initViews hiding that row for type 31.
        if (deviceItem.type() != 31) {
            TimeZoneApi.requestTimeZones(new TimeZoneApi.TimeZoneCallback() {

                @Override
                public void onResult(int code, List<TimeZoneItem> data) {
                    // The device's stored time zone string is compared with each item's
                    // getTimezone. The first match is shown, and if none matches the row is left
                    // unchanged.
                    if (!ResultCodes.isSuccess(code) || data == null) return;
                    if (!TextUtils.isEmpty(deviceItem.time_zone)) {
                        for (int i = 0; i < data.size(); i++) {
                            TimeZoneItem item = data.get(i);
                            if (deviceItem.time_zone.equals(item.getTimezone())) {
                                DeviceGeneralFragment.this.setTimeZone(item);
                                return;
                            }
                        }

                    }
                }
            });
        }
        versionItem.setClickable(true);

        // Uses the same condition that makes the battery row visible in initViews.
        if (deviceItem.isExtendValid(3, true)) {
            DeviceApi.getDeviceInfo(deviceItem.physical_id,
                    new HttpResultListener() {
                        @Override
                        public void onHttpResult(int result, JSONObject extObject) {
                            if (ResultCodes.isSuccess(result)) {
                                JSONObject obj;
                                try {
                                    // Only the first element of the "data" array is read. A
                                    // missing key or an empty array throws JSONException, which is
                                    // logged here and leaves the battery row untouched.
                                    obj = extObject.getJSONArray("data").getJSONObject(0);
                                    if (obj.has("battery_level")) {
                                        BatteryLevel level = BatteryLevel.valueOf(obj.getInt("battery_level"));
                                        updateBatteryLevel(level);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
        }
    }

    @Override
    protected void initViews() {
        deviceIdItem = (TextTextItemView) findViewById(R.id.item_device_id);
        deviceNameItem = (TextTextItemView) findViewById(R.id.item_device_name);
        versionItem = (TextTextItemView) findViewById(R.id.item_device_version);
        batteryItem = (TextTextItemView) findViewById(R.id.item_device_battery);
        timeZoneItem = (TextTextItemView) findViewById(R.id.item_device_timezone);
        passwordItem = (TextTextItemView) findViewById(R.id.item_device_password);
        removeButton = (TextView) findViewById(R.id.btn_remove_device);

        // The remove button is hidden only for passive devices that are not type 31.
        removeButton.setVisibility(isPassiveDevice
                && deviceItem.type() != 31
                ? View.GONE : View.VISIBLE);

        deviceNameItem.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        timeZoneItem.setOnClickListener(this);
        passwordItem.setOnClickListener(this);
        versionItem.setOnClickListener(this);


        // Type 31 hides the time zone and password rows.
        timeZoneItem.setVisibility(deviceItem.type() == 31 ? View.GONE : View.VISIBLE);
        passwordItem.setVisibility(deviceItem.type() == 31 ? View.GONE : View.VISIBLE);

        batteryItem.setVisibility(deviceItem.isExtendValid(3, true) ? View.VISIBLE : View.GONE);

        // These type checks run after the generic visibility rules and override them. INVISIBLE
        // keeps each row's space in the layout, unlike GONE.
        if (deviceItem.type() == 307) {
            versionItem.setVisibility(View.INVISIBLE);
            timeZoneItem.setVisibility(View.INVISIBLE);
            passwordItem.setVisibility(View.INVISIBLE);
            removeButton.setVisibility(View.INVISIBLE);
        }

        if (deviceItem.type() == 104) {
            timeZoneItem.setVisibility(View.INVISIBLE);
            passwordItem.setVisibility(View.INVISIBLE);
            removeButton.setVisibility(View.INVISIBLE);
        }

        // The row stays visible, but taps are disabled when the hub type is 1.
        timeZoneItem.setEnabled(hubDeviceType != 1 ? true : false);
    }

    /**
     * Null input is ignored. The comparison is by reference, so the row is only rewritten when a
     * different object arrives, and it displays the item's offset.
     */
    protected void setTimeZone(TimeZoneItem tz) {
        if (tz != null && timeZone != tz) {
            timeZone = tz;
            setItemValue(timeZoneItem, String.format("%s", tz.getOffset()));
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_set_general, null);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed child screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                // Request 2 is the rename screen. The row is refreshed from deviceItem's current
                // name.
                setItemValue(deviceNameItem, deviceItem.device_name);
            } else if (requestCode == 1) {
                // Request 1 is an upgrade. Every remembered ID is re-queried, and IDs that no
                // longer report canUpgrade are dropped. For example, with [A, B] where only A
                // finished upgrading, removed becomes [A], the list becomes [B] and the row stays
                // red. Once the list is empty, the row turns gray with the version.
                final List<String> removed = new ArrayList<String>();
                DeviceManager.getInstance().queryDevices(upgradableIds,
                        new DeviceListCallback() {
                            @Override
                            public void onResult(List<DeviceItem> items) {
                                for (int i = 0; items != null && i < items.size(); i++) {
                                    DeviceItem item = items.get(i);
                                    if (!item.canUpgrade()) {
                                        removed.add(item.physical_id);
                                    }

                                    for (String deviceId : removed) {
                                        upgradableIds.remove(deviceId);
                                    }

                                    // Keeps deviceItem current when the re-queried list contains
                                    // this device, so the gray row shows the new version.
                                    if (item.physical_id.equalsIgnoreCase(deviceItem.physical_id)) {
                                        deviceItem = item;
                                    }
                                    if (upgradableIds.size() <= 0) {
                                        DeviceGeneralFragment.this.setItemValueColor(versionItem, deviceItem.version(), Color.GRAY);
                                    }
                                }
                            }
                        });
            } else if (requestCode == 4) {
                // Request 4 is the time zone picker. The chosen zone string is written into
                // deviceItem and then displayed.
                if (data != null) {
                    TimeZoneItem item = (TimeZoneItem) data.getSerializableExtra("time_zone_item");
                    deviceItem.time_zone = item.getTimezone();
                    setTimeZone(item);
                }
            }
        }
    }

    /**
     * Captures the device at the moment the dialog is built. onClick uses it for ownership checks
     * and event IDs.
     */
    private class DeleteDeviceListener implements DialogInterface.OnClickListener {

        final DeviceItem item;

        public DeleteDeviceListener(DeviceItem item) {
            this.item = item;
        }

        /**
         * Sends a one-element array such as [{"physical_id":"X"}] to the device's hub, identified
         * by hub_id and hub_type. On success it posts event 101 with the ID and returns to
         * MainActivity, and otherwise it shows the error message for the result code.
         */
        private void removeDeviceFromHub(final Dialog dialog) {
            JSONArray deviceArr = new JSONArray();
            JSONObject deviceObj = new JSONObject();
            try {
                deviceObj.put("physical_id", deviceItem.physical_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deviceArr.put(deviceObj);

            DeviceApi.removeFromHub(deviceItem.hub_id, deviceItem.hub_type, deviceArr.toString(),
                    new ResultListener() {
                        @Override
                        public void onResult(int result) {
                            // The passed loading dialog is dismissed first, on both success and
                            // failure.
                            dialog.dismiss();

                            if (ResultCodes.isSuccess(result)) {
                                EventBus.post(new EventMessage(101, deviceItem.physical_id));
                                goToMainActivity();
                            } else {
                                ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                            }
                        }
                    });
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive (OK) button removes anything.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                final Dialog dlg = DialogUtil.showLoadingDialog(context);
                ResultListener listener = new ResultListener() {
                    @Override
                    public void onResult(int result) {
                        // Dismissed before the isUiReady check so the loading dialog never
                        // lingers.
                        dlg.dismiss();
                        if (!isUiReady()) return;

                        if (ResultCodes.isSuccess(result)) {
                            // Two events, 100 and 308, both carry the removed device's ID.
                            EventBus.post(new EventMessage(100, item.physical_id));
                            EventBus.post(new EventMessage(308, item.physical_id));
                            goToMainActivity();
                        } else {
                            ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                        }
                    }
                };
                // Owned devices of type 31 or 29 are removed through the hub. Shared devices go
                // through the hub only for type 31. All other cases use
                // DeviceManager.removeDevice, and an item that is neither owned nor shared takes
                // no branch.
                if (item.isOwned()) {
                    if (deviceItem.type() == 31
                            || deviceItem.type() == 29) {
                        removeDeviceFromHub(dlg);
                    } else {
                        DeviceManager.getInstance().removeDevice(item.physical_id, listener);
                    }
                } else if (item.isShared()) {
                    if (deviceItem.type() == 31) {
                        removeDeviceFromHub(dlg);
                    } else {
                        DeviceManager.getInstance().removeDevice(item.physical_id, listener);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_device_name:
                // Mode 0 opens the name editor with request code 2, so onActivityResult refreshes
                // the name. Mode 1, below, opens the password editor with no result expected.
                startFragmentForResult(DeviceNameEditFragment.newInstance(0, deviceItem, null),
                        2);
                break;
            case R.id.btn_remove_device:
                confirmDeleteDevice();
                break;
            case R.id.item_device_timezone: {
                Intent intent = new Intent(context, SelectTimeZone.class);
                intent.putExtra("is_callback", false);
                intent.putExtra("extra_device_id", deviceItem.physical_id);

                // Prefers the zone picked most recently on this screen over the one stored on the
                // device.
                if (timeZone != null) {
                    intent.putExtra("time_zone", timeZone.getTimezone());
                } else {
                    intent.putExtra("time_zone", deviceItem.time_zone);
                }
                startActivityForResult(intent, 4);
            }
            break;
            case R.id.item_device_password:
                startFragment(DeviceNameEditFragment.newInstance(1, deviceItem, null));
                break;
            case R.id.item_device_version:
                // Upgrading is only possible after checkUpgradable has found at least one ID.
                if (upgradableIds.size() > 0) {
                    if (deviceItem.type() == 31) {
                        // The battery must be above 20. For example, 20 shows the low-battery
                        // alert and stops here, while 21 proceeds.
                        if (deviceItem.battery_percent <= 20) {
                            DialogUtil.showAlertDialog(context, R.string.txt_snap_battery_is_low, R.string.ok);
                            return;
                        }
                        // Type 31 first looks up its hub. If the hub is not found, the upgrade
                        // screen opens directly.
                        DeviceManager.getInstance().getDeviceById(
                                deviceItem.hub_id,
                                new DeviceItemCallback() {
                                    @Override
                                    public void onResult(DeviceItem item) {
                                        if (null != item) {
                                            final Dialog dialog = DialogUtil.showLoadingDialog(context);
                                            DeviceManager.getInstance().queryDeviceList(item, false,
                                                    new ResultListCallback() {

                                                        @Override
                                                        public void onResult(int code, List<DeviceItem> dataset) {
                                                            if (!isUiReady()) return;

                                                            if (dialog != null && dialog.isShowing()) {
                                                                dialog.dismiss();
                                                            }

                                                            boolean updatingHub = false;
                                                            // If the hub itself can upgrade, the user is told to
                                                            // upgrade it first and no upgrade screen opens.
                                                            if (ResultCodes.isSuccess(code) && !CommonUtils.isEmpty(dataset)) {
                                                                for (DeviceItem d : dataset) {
                                                                    if (d.physical_id.equals(deviceItem.hub_id) && d.canUpgrade()) {
                                                                        updatingHub = true;
                                                                        break;
                                                                    }
                                                                }
                                                            }

                                                            if (updatingHub) {
                                                                DialogUtil.showAlertDialog(context, R.string.txt_please_upgrade_repeater_before_snap_ipc, R.string.ok);
                                                                return;
                                                            }

                                                            Intent intent = new Intent(context, UpdateDeviceActivity.class);
                                                            intent.putExtra("device_item", deviceItem);
                                                            startActivityForResult(intent, 1);
                                                        }
                                                    });
                                        } else {
                                            Intent intent = new Intent(context, UpdateDeviceActivity.class);
                                            intent.putExtra("device_item", deviceItem);
                                            startActivityForResult(intent, 1);
                                        }
                                    }
                                });

                        // Returns so the general upgrade branch below does not also run for type
                        // 31.
                        return;
                    }
                    //upgrade
                    if (upgradableIds.size() > 1) {
                        Intent intent = new Intent(context, UpgradeListActivity.class);
                        intent.putExtra("upgrade_list", (Serializable) upgradableIds);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(context, UpdateDeviceActivity.class);
                        intent.putExtra("device_item", deviceItem);
                        startActivityForResult(intent, 1);
                    }
                } else if (upgradableIds.size() == 0) {
                    // An empty list means every device is already on the latest firmware.
                    ToastUtil.showToast(R.string.tips_latest_firmware);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing device closes the screen. Execution still continues here, reading the two
        // flags.
        deviceItem = (DeviceItem) serializeFromArguments("device_item");

        if (null == deviceItem) {
            finish();
        }

        isPassiveDevice = booleanFromArguments("extra_is_passive_device", false);
        // Defaults to -1, which leaves the time zone row enabled.
        hubDeviceType = intFromArguments("extra_hub_device_type", -1);
    }
}
