/*
 * Shows and edits one accessory of a device. initData fills in its id, name and battery text from
 * the AccessItem passed to newInstance. The click handler opens the rename, password and
 * custom-button screens, or deletes the accessory after a confirmation. Results reach
 * AccessoryListFragment through EventBus: a finished rename posts 102 so the list reloads, and a
 * successful delete posts 101 with the physical id so the list drops the item before this screen
 * closes.
 */
package com.cydedex.ui.devset.accessory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.BatteryLevel;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.devset.DeviceNameEditFragment;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AccessorySettingFragment extends BaseFragment implements View.OnClickListener {

    private DeviceItem deviceItem;
    private AccessItem accessItem;

    private TextTextItemView deviceIdItem;
    private TextTextItemView deviceNameItem;
    private TextTextItemView locationItem;
    private TextTextItemView batteryItem;
    private LoadingBtn deleteButton;

    /**
     * Sends a one-element JSON array, [{"physical_id": id}], to deleteAccessories while a loading
     * dialog shows. Success posts event 101 and closes the screen; a failure shows the server
     * error as a toast and stays open. An exception while building the request is printed and
     * nothing is sent.
     */
    private void deleteAccessory() {
        try {
            final Dialog dialog = DialogUtil.showLoadingDialog(getContext());
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("physical_id", accessItem.physical_id);
            array.put(obj);
            DeviceApi.deleteAccessories(deviceItem, array.toString(), new DeviceCallbacks.ResultListener() {
                @Override
                public void onResult(int result) {
                    dialog.dismiss();
                    if (ResultCodes.isSuccess(result)) {
                        EventBus.post(new EventMessage(101, accessItem.physical_id));
                        finish();
                    } else {
                        ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * onCreate reads both objects back under "device_item" and "extra_accessory_item", so the keys
     * must match there.
     */
    public static AccessorySettingFragment newInstance(DeviceItem deviceItem, AccessItem accessItem) {
        AccessorySettingFragment f = new AccessorySettingFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_item", deviceItem);
        args.putSerializable("extra_accessory_item", accessItem);
        f.setArguments(args);
        return f;
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_access_setting);

        // Depends on accessItem from onCreate and on the item views from initViews.
        deviceIdItem.getValueView().setText(accessItem.physical_id);
        deviceNameItem.getValueView().setText(accessItem.device_name);

        // Accessories that do not report battery hide the row; FULL, HIGH_80 and LOW each get
        // their own text.
        if (accessItem.battery_level == BatteryLevel.UNSUPPORT.value()) {
            batteryItem.setVisibility(View.GONE);
        }
        else {
            batteryItem.setVisibility(View.VISIBLE);
            if (accessItem.battery_level == BatteryLevel.FULL.value()) {
                batteryItem.getValueView().setText(R.string.txt_battery_level_full);
            } else if (accessItem.battery_level == BatteryLevel.HIGH_80.value()) {
                batteryItem.getValueView().setText(R.string.txt_battery_level_high);
            } else if (accessItem.battery_level == BatteryLevel.LOW.value()) {
                batteryItem.getValueView().setText(R.string.txt_battery_level_low);
            }
        }
        locationItem.setVisibility(View.GONE);
        // Delete is offered only when is_owner is 1.
        deleteButton.setVisibility((deviceItem.is_owner == 1)? View.VISIBLE : View.GONE);
    }
    @Override
    protected void initViews() {
        deviceIdItem = findViewById(R.id.ittv_itemview_device_id);
        deviceNameItem = findViewById(R.id.ittav_itemview_device_name);
        locationItem = findViewById(R.id.ittv_itemview_hole_name);
        batteryItem = findViewById(R.id.ittv_itemview_battery_level);

        // These rows are looked up here only so the shared click listener can be attached.
        TextTextItemView passwdItem = findViewById(R.id.ittav_itemview_device_password);
        TextTextItemView customButtonItem = findViewById(R.id.ittav_itemview_custom_button);
        TextTextItemView netStatusItem = findViewById(R.id.ittv_itemview_net_status);
        deleteButton = findViewById(R.id.item_delete);

        deviceNameItem.setOnClickListener(this);
        passwdItem.setOnClickListener(this);
        customButtonItem.setOnClickListener(this);
        locationItem.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_set_access, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1, the rename started from onClick, is handled, and only with RESULT_OK.
        // The name row is redrawn from accessItem, and event 102 tells the list to reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    deviceNameItem.getValueView().setText(accessItem.device_name);
                    EventBus.post(new EventMessage(102, accessItem));
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ittav_itemview_device_name:
                // Rename opens only for an owned device, with request code 1 so that
                // onActivityResult can refresh the name.
                if (deviceItem.isOwned()) {
                    startFragmentForResult(DeviceNameEditFragment.newInstance(240, deviceItem, accessItem), 1);
                }
                break;
            case R.id.ittav_itemview_device_password:
                startFragment(DeviceNameEditFragment.newInstance(241, deviceItem, accessItem));
                break;
            case R.id.ittav_itemview_custom_button:
                startFragment(CustomButtonFragment.newInstance(deviceItem.physical_id, accessItem));
                break;
            case R.id.item_delete:
                // Accessories with device_type 29 use a different confirmation text. Either text
                // is formatted with the accessory name, and only the positive button deletes.
                final int res = ((accessItem.device_type == 29) ? R.string.txt_smartlock_delete_tip : R.string.title_dlg_home_delete_device);
                DialogUtil.showConfirmDialog(activity,
                        String.format(getString(res), accessItem.device_name),
                        R.string.cancel, R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    deleteAccessory();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the device and accessory passed to newInstance; the click, data and result
        // handlers all rely on them.
        deviceItem = (DeviceItem)serializeFromArguments("device_item");
        accessItem = (AccessItem)serializeFromArguments("extra_accessory_item");
    }
}
