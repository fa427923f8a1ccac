/*
 * Lists the accessories attached to one device in a three-column grid and routes taps on it.
 * initData attaches AccessAdapter and calls loadAccessories, which fetches the list, replaces
 * accessItems and refreshes the grid and the preset button. The adapter builds every cell from
 * that shared list: accessories first, then one add cell, then blank padding. Tapping the add cell
 * checks with the server before opening the add-device flow, and for device type 7 it checks the
 * firmware version first; returning from that flow reloads the list. Event messages from other
 * screens either remove one accessory by id or trigger a reload.
 */
package com.cydedex.ui.devset.accessory;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.BatteryLevel;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceActivity;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.ConnectStepFragment;
import com.cydedex.ui.devset.devupgrade.UpdateDeviceActivity;
import com.cydedex.ui.devset.preset.PresetListFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Cell kinds returned by AccessAdapter.getCellType; only ACCESSORY_CELL positions have an
     * AccessItem behind them.
     */
    private static final int ACCESSORY_CELL = 0;
    private static final int ADD_ACCESSORY_CELL = 1;
    private static final int EMPTY_CELL = 2;

    private GridView itemGrid;
    private TextView presetCreateButton;

    /**
     * Replaced as a whole by each successful load and null when the response had no items; the
     * adapter treats null as having no accessories and shows only the add cell.
     */
    private List<AccessItem> accessItems;
    /**
     * Read from the "device_item" argument in onCreate.
     */
    private DeviceItem deviceItem;

    private AccessAdapter adapter;

    /**
     * Only the create-preset button id is handled; any other view id is ignored.
     */
    final View.OnClickListener createPresetListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_create_preset:
                    openCreatePreset();
                    break;
            }
        }
    };

    /**
     * Caches a grid cell's child views on the cell's tag so that recycled cells skip findViewById.
     */
    private class ViewHolder {
        public View container = null;
        public TextView nameText = null;
        public TextView roomText = null;
        public SimpleDraweeView iconView = null;
        public ImageView batteryIcon = null;
        public ImageView addIcon = null;
    }

    // Firmware 6.2 with a zero third part and a build below 54 has to be upgraded before accessories can be added.
    private boolean isVersionSupported(String version) {
        String[] versions = version.split("\\.");
        int versionCode = Integer.parseInt(versions[versions.length - 1].trim());
        int versionCode1 = Integer.parseInt(versions[0].trim().substring(1));
        int versionCode2 = Integer.parseInt(versions[1].trim());
        int versionCode3 = Integer.parseInt(versions[2].trim());
        Logger.info(String.format("version = %s, versionCode = %d, versionCode1 = %d, versionCode2 = %d, versionCode3 = %d",
                version, versionCode, versionCode1, versionCode2, versionCode3));
        if (versionCode1 == 6 && versionCode2 == 2 && (versionCode < 54 && versionCode3 <= 0)) {
            return false;
        }

        return true;
    }

    @SuppressLint("StringFormatInvalid")
    private void showSetPresetDialog() {
        // The raw string is the default title; outside Chinese the device name is formatted into
        // it, and if formatting throws the raw text is kept.
        String dlgTitle = activity.getString(R.string.dlg_title_preset_pivot_new_access);
        if (!CydedexApp.getLanguageCode().equals("zh")) {
            try {
                dlgTitle = String.format(activity.getString(R.string.dlg_title_preset_pivot_new_access), this.deviceItem.getDeviceName());
            } catch (Exception ex) {
                // keep the unformatted title
            }
        }

        DialogUtil.showConfirmDialog(activity,
                dlgTitle,
                getString(R.string.later), getString(R.string.txt_set_now), false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the preset list.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            openCreatePreset();
                        }
                    }
                });
    }

    /**
     * Removes the first accessory whose physical_id matches and redraws the grid. The break right
     * after the removal stops the for-each from using its iterator on the changed list, which can
     * throw ConcurrentModificationException. An unknown id or a null list changes nothing.
     */
    private void removeAccessory(String physical_id) {
        if (accessItems != null) {
            for (AccessItem item : accessItems) {
                if (item.physical_id.equals(physical_id)) {
                    accessItems.remove(item);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }

        }
    }

    /**
     * onCreate reads the device back from the same "device_item" key, so the two must stay in
     * step.
     */
    public static AccessoryListFragment newInstance(DeviceItem deviceItem) {
        AccessoryListFragment f = new AccessoryListFragment();
        Bundle args = new Bundle();
        args.putSerializable("device_item", deviceItem);
        f.setArguments(args);
        return f;
    }

    private void openCreatePreset() {
        startFragment(PresetListFragment.newInstance(deviceItem));
    }
    /**
     * Asks the server whether an accessory may be added to this device. On success it opens
     * AddDeviceActivity at ConnectStepFragment with an AddDeviceStatus marked as started from
     * device settings, using request code 2, which onActivityResult answers with a reload. A
     * failing result shows a fixed error dialog instead.
     */
    private void addAccessoryDevice() {
        final Dialog dialog = DialogUtil.showLoadingDialog(activity);
        DeviceApi.checkAddAccessory(deviceItem.isNewPlatformDevice(), deviceItem.physical_id, deviceItem.type(),
                new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int result, JSONObject data) {
                        // The reply may arrive after the screen is gone, so this returns before
                        // touching the dialog or views.
                        if (!isUiReady())
                            return;
                        dialog.dismiss();
                        if (!ResultCodes.isSuccess(result)) {
                            DialogUtil.showMessageDialog(activity, R.string.errcode_100100107, R.string.ok, null);
                            return;
                        }
                        Intent intent = new Intent(activity, AddDeviceActivity.class);
                        intent.putExtra("extra_fragment", ConnectStepFragment.class);
                        AddDeviceFragment2.AddDeviceStatus status = new AddDeviceFragment2.AddDeviceStatus(2);
                        status.is_new_platform_dev = deviceItem.isNewPlatformDevice();
                        status.devId = deviceItem.physical_id;
                        status.devType = deviceItem.type();
                        status.isOperationFromDevSet = true;
                        intent.putExtra("status_info", status);
                        startActivityForResult(intent, 2);
                    }
                });
    }

    /**
     * Shows a loading dialog and fetches this device's accessory list, then rebuilds accessItems
     * from the response's "data" array. On a failing result the old list stays and the server
     * error is shown as a toast.
     */
    private void loadAccessories() {
        final Dialog dialog = DialogUtil.showLoadingDialog(activity);
        DeviceApi.getAccessoryList(deviceItem.physical_id, deviceItem.type(), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject data) {
                if (!isUiReady())
                    return;
                dialog.dismiss();
                if (ResultCodes.isSuccess(result)) {
                    List<AccessItem> newItems = null;
                    try {
                        JSONArray array = data.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            // The list is created lazily, so an empty array leaves newItems null
                            // rather than an empty list.
                            if (newItems == null) {
                                newItems = new ArrayList<>();
                            }

                            AccessItem item = AccessItem.fromJson(obj);
                            newItems.add(item);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        // This runs even when parsing throws, so the items read before the error
                        // (or null if there were none) become the shown list, and the grid is
                        // redrawn after every successful call.
                        accessItems = newItems;
                        refreshAccessoryViews();
                    }
                } else {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Needs itemGrid from initViews. The first load starts only after the adapter is attached,
        // so its reply always has a grid to redraw.
        adapter = new AccessAdapter();
        itemGrid.setAdapter(adapter);
        itemGrid.setOnItemClickListener(this);
        loadAccessories();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_devset_accessories);
        itemGrid = findViewById(R.id.item_conatiner);
        presetCreateButton = findViewById(R.id.tv_create_preset);
        presetCreateButton.setOnClickListener(createPresetListener);
    }

    /**
     * Shows the create-preset button only when there is at least one accessory and
     * deviceItem.isExtendValid(25, false) holds; with no accessories it is hidden regardless.
     */
    protected void refreshAccessoryViews() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (CommonUtils.isEmpty(accessItems)) {
            presetCreateButton.setVisibility(View.GONE);
        } else {
            if (deviceItem.isExtendValid(25, false)) {
                presetCreateButton.setVisibility(View.VISIBLE);
            } else {
                presetCreateButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.fragment_set_grid_view, null);
    }

    @Override
    protected void onMessage(EventMessage msg) {
        // 101 carries the physical id of an accessory deleted in AccessorySettingFragment and
        // removes it locally. 102 follows a rename there and reloads the whole list.
        switch (msg.what) {
            case 101:
                removeAccessory((String)msg.obj);
                break;
            case 102:
                loadAccessories();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the add-device flow started by addAccessoryDevice. The list reloads
        // whatever the result code. If the flow reports add_dev_type 2 and the device passes
        // isExtendValid(25, false), the preset dialog is offered; event 13 is posted in every
        // case.
        if (requestCode == 2) {
            loadAccessories();
            if (data != null && data.hasExtra("add_dev_type")) {
                int type = data.getIntExtra("add_dev_type", -1);
                if (type == 2 && deviceItem.isExtendValid(25, false))
                    showSetPresetDialog();
            }

            EventBus.post(new EventMessage(13));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceItem = (DeviceItem) serializeFromArguments("device_item");
    }

    /**
     * Derives every cell from accessItems alone, so after that list is replaced or edited,
     * notifyDataSetChanged is all that is needed to redraw it.
     */
    private class AccessAdapter extends BaseAdapter {

        /**
         * Positions below the list size are accessories, the position equal to the size is the add
         * cell, and later positions are padding; a null list puts the add cell at position 0.
         */
        public int getCellType(int position) {
            if (accessItems != null) {
                if (position < accessItems.size()) {
                    return ACCESSORY_CELL;
                } else if (position == accessItems.size()) {
                    return ADD_ACCESSORY_CELL;
                }
                else {
                    return EMPTY_CELL;
                }
            }
            else {
                if (position == 0) {
                    return ADD_ACCESSORY_CELL;
                }
                else {
                    return EMPTY_CELL;
                }
            }
        }
        // Pads the grid to whole rows of three, keeping a cell free for the add button.
        @Override
        public int getCount() {
            if (accessItems != null) {
                // emptyCount is the number of cells that finish the last row. With 4 items it is
                // (3 - 1) % 3 = 2, giving 6 cells with the add cell at 4 and padding at 5. With 3
                // items it is 0, so a whole extra row of 3 holds the add cell and two blanks.
                int emptyCount = (3 - (accessItems.size() % 3)) % 3;
                if (emptyCount == 0)
                    return accessItems.size() + 3;
                else
                    return accessItems.size() + emptyCount;
            }

            return 3;
        }
        @Override
        public AccessItem getItem(int position) {
            // The add cell and padding cells return null, which getView and onItemClick use to
            // tell them apart from accessories.
            if (accessItems != null && position < accessItems.size()) {
                return accessItems.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A new cell is inflated and its views are cached in a ViewHolder; a recycled cell
            // brings its holder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                view = View.inflate(activity, R.layout.item_connect_access, null);
                holder.container = view.findViewById(R.id.item_container);
                holder.nameText = (TextView)view.findViewById(R.id.tv_access_name);
                holder.roomText = (TextView)view.findViewById(R.id.tv_room_name);
                holder.iconView = (SimpleDraweeView) view.findViewById(R.id.iv_access_icon);
                holder.batteryIcon = (ImageView)view.findViewById(R.id.iv_battery_level);
                holder.addIcon = (ImageView)view.findViewById(R.id.iv_item_add);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            AccessItem accItem = getItem(position);
            // Both visibilities are set on every path because a recycled cell may last have shown
            // a different kind of cell.
            if (accItem == null) {
                if (getCellType(position) == ADD_ACCESSORY_CELL) {
                    holder.addIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.addIcon.setVisibility(View.INVISIBLE);
                }
                holder.container.setVisibility(View.INVISIBLE);
            }
            else {
                holder.addIcon.setVisibility(View.INVISIBLE);
                holder.container.setVisibility(View.VISIBLE);
                bindItem(holder, getItem(position));
            }

            return view;
        }

        private void bindItem(ViewHolder holder, AccessItem item) {
            holder.nameText.setText(item.device_name);
            holder.roomText.setText(item.preset_name);
            // The icon for the device type is set first and is replaced by the model image URL
            // only when a model is given.
            holder.iconView.setActualImageResource(AccessItem.getAccIcon(item.device_type));
            if (!TextUtils.isEmpty(item.device_model)) {
                ImageLoader.setViewImage(ImageUrls.buildUrl(DeviceModelUtil.getModelImage(item.device_model)), holder.iconView);
            }

            // Accessories without battery reporting hide the icon; the others get the drawable for
            // their level.
            if (item.battery_level == BatteryLevel.UNSUPPORT.value()) {
                holder.batteryIcon.setVisibility(View.INVISIBLE);
            }
            else {
                holder.batteryIcon.setVisibility(View.VISIBLE);
                if (item.battery_level == BatteryLevel.FULL.value()) {
                    holder.batteryIcon.setImageResource(R.drawable.icon_battery_level_full);
                } else if (item.battery_level == BatteryLevel.HIGH_80.value()) {
                    holder.batteryIcon.setImageResource(R.drawable.icon_battery_level_high_80);
                } else if (item.battery_level == BatteryLevel.HIGH_75.value()) {
                    holder.batteryIcon.setImageResource(R.drawable.icon_battery_level_high_75);
                } else if (item.battery_level == BatteryLevel.HIGH_50.value()) {
                    holder.batteryIcon.setImageResource(R.drawable.icon_battery_level_high_50);
                } else if (item.battery_level == BatteryLevel.LOW.value()) {
                    holder.batteryIcon.setImageResource(R.drawable.icon_battery_level_low);
                }
            }
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Only the add cell reacts among the null cells; a tap on padding does nothing.
        AccessItem item = adapter.getItem(position);
        if (item == null) {
            if (adapter.getCellType(position) == ADD_ACCESSORY_CELL) {
                // Devices whose type is not 7 go straight to the server check. Type 7 must pass
                // isVersionSupported first; otherwise a dialog offers to open UpdateDeviceActivity
                // for this device with request code 6.
                if (deviceItem.type() != 7) {
                    addAccessoryDevice();
                } else {
                    if (isVersionSupported(this.deviceItem.version())) {
                        addAccessoryDevice();
                    } else {
                        DialogUtil.showConfirmDialog(activity,
                                activity.getString(R.string.dlg_force_device_with_accessory_upgrade_content),
                                getString(R.string.cancel), activity.getString(R.string.dlg_force_upgrade_now), false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            Intent intent = new Intent(activity, UpdateDeviceActivity.class);
                                            intent.putExtra("extra_device_id", deviceItem.physical_id);
                                            startActivityForResult(intent, 6);
                                        }
                                    }
                                });
                    }
                }
            }
            return;
        }
        // Accessories with device_type 17 open BuzzerTestFragment and all others open
        // AccessorySettingFragment; both get the parent device and the tapped item.
        if (item.device_type == 17) {
            startFragment(com.cydedex.ui.devset.buzzer2.BuzzerTestFragment.newInstance(deviceItem, item));
        } else {
            startFragment(AccessorySettingFragment.newInstance(deviceItem, item));
        }
    }
}
