/*
 * Turns a filtered list of DeviceItem records into rows of a device list, fills each row's icon,
 * name, status text and action buttons, and sends taps on a row to the screen for that device.
 * updateDevices owns the list: it rebuilds a private copy and recomputes the stored alarm flag.
 * getView reuses rows through a holder, and bindView stamps the row position as a tag on every
 * clickable subview, so onClick can find the device again. Most tap paths first ask
 * DeviceManager.queryDeviceList for fresh records and show the firmware update dialog instead of
 * navigating when a matching record reports a forced upgrade.
 */
package com.cydedex.ui.homedevice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.CloudDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.CloudDeviceManager;
import com.cydedex.manager.DeviceManager;
import com.cydedex.module.access.AccessTypeChecker;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.ContactSensorSettingFragment;
import com.cydedex.ui.devset.DeviceMonitorFragment;
import com.cydedex.ui.devset.DeviceSettingFragment;
import com.cydedex.ui.devset.KeyPadListFragment;
import com.cydedex.ui.devset.RemoteTagNameFragment;
import com.cydedex.ui.devset.SettingFragmentK;
import com.cydedex.ui.devset.SirenSettingFragment;
import com.cydedex.ui.devset.SmartSwitchFragment;
import com.cydedex.ui.devset.devupgrade.UpdateDeviceActivity;
import com.cydedex.ui.devset.shared.SharedDeviceSettingFragment;
import com.cydedex.ui.event.EventListFragment;
import com.cydedex.ui.light.LightControlActivity;
import com.cydedex.ui.media.snapshot.MediaLauncher;
import com.cydedex.ui.room.RoomLiveFragment;
import com.cydedex.ui.sensor.ceilinglamp.CeilingLampActivity;
import com.cydedex.ui.sensor.curtain.CurtainSettingActivity;
import com.cydedex.ui.sensor.curtain.CurtainThirdSettingActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One instance serves as the click listener for every clickable subview of every row; onClick
 * tells them apart by view id and finds the device through the position tag.
 */
public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Cached singleton used by the media and ceiling lamp paths; the query paths call
     * DeviceManager.getInstance() again, which reaches the same singleton.
     */
    private DeviceManager deviceManager;
    /**
     * Holds the findViewById results for one inflated row so a recycled row skips the lookups; it
     * is stored as the row's plain tag.
     */
    private class DeviceViewHolder {
        View rootLayout;
        SimpleDraweeView deviceIcon;
        TextView deviceNameText;
        TextView statusText;
        View cubeOneLayout;
        View cubeOneAccLayout;
        View playBackLayout;
        View playLiveLayout;
        View lightLayout;
        ImageView playLiveIcon;
        ImageView playBackIcon;

    }

    /**
     * Only the firmware update dialog is kept here, so showUpdateDialog can refuse to open a
     * second one; the loading spinners in the query paths are local variables.
     */
    private Dialog loadingDialog;
    /**
     * Checked first in onClick; while false, every tap on a row is ignored.
     */
    private boolean clickEnabled = true;
    /**
     * Adapter-owned copy of the shown devices; the position tags set in bindView are indexes into
     * this list, so it must not change size between binding and a click without
     * notifyDataSetChanged.
     */
    private List<DeviceItem> devices;
    private Context context;


    /**
     * The context is used to inflate rows and to start every activity, so it must be able to start
     * activities; updateDevices runs here, so the list is non-null after construction.
     */
    public DeviceListAdapter(Context context, List<DeviceItem> devices) {
        this.context = context;
        deviceManager = DeviceManager.getInstance();
        updateDevices(devices);
        // The current month and day are captured once here and are only logged in the shown code.
        Calendar calendar = Calendar.getInstance();
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        Logger.info("month:" + month + "   day:" + day);
    }

    private int month;
    private int day;

    /**
     * Shows at most one update dialog at a time: a second call while the first is still visible
     * returns at once, so a query result with several matching records opens a single dialog. The
     * dialog's confirm listener starts UpdateDeviceActivity with the record that reported the
     * forced upgrade.
     */
    private void showUpdateDialog(final DeviceItem device) {
        //升级
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = DialogUtil.showFirmwareUpdateDialog(context, device, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(context,UpdateDeviceActivity.class);
                intent.putExtra("device_item",device);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Reached from the accessory button, which bindView shows for types 308, 305, 307, 303, 302
     * and 301; only type 308 opens a screen here, and the other types do nothing on this tap.
     */
    private void onKeypadClick(View v){
        int itemId = (int) v.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);
        if(device.type() == 308) {
            Logger.info("keypad");
            openKeypadSettings(device);
        }
    }

    private void onLightClick(View v){
        openLightControl(v);
    }

    /**
     * Rebuilds the shown list in place: it is cleared first, then every input entry is copied
     * except those with device_type 30 or is_owner 5. A null input leaves an empty list. Because
     * the clear runs before the copy, callers must pass a list other than the adapter's own. The
     * method does not call notifyDataSetChanged, so the caller must refresh the view.
     */
    public void updateDevices(List<DeviceItem> devices) {
        if(this.devices != null) {
            this.devices.clear();
        } else {
            this.devices = new ArrayList<>();
        }

        if(devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if(devices.get(i).device_type != 30 && devices.get(i).is_owner != 5) {
                    this.devices.add(devices.get(i));
                }
            }
        }

        // The alarm flag is computed from the filtered list, so entries dropped above never set
        // it.
        updateAlarmInfo(this.devices);
    }

    @Override
    public int getCount() {
        if(devices != null) {
            return devices.size();
        }
        return 0;
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself; rows are not tied to a stable device id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = null;
        DeviceViewHolder deviceViewHolder = null;
        currentView = convertView;
        if (currentView == null) {
            currentView = View.inflate(context, R.layout.item_home_device_mode, null);
            deviceViewHolder = new DeviceViewHolder();
            deviceViewHolder.rootLayout = currentView.findViewById(R.id.ll);
            deviceViewHolder.deviceIcon = (SimpleDraweeView) currentView.findViewById(R.id.iv_device_icon);
            deviceViewHolder.deviceNameText = (TextView) currentView.findViewById(R.id.tv_device_name);
            deviceViewHolder.statusText = (TextView) currentView.findViewById(R.id.tv_status);
            deviceViewHolder.playBackLayout = currentView.findViewById(R.id.ll_play_back);
            deviceViewHolder.playLiveLayout = currentView.findViewById(R.id.ll_play_live);
            deviceViewHolder.lightLayout = currentView.findViewById(R.id.ll_light);
            deviceViewHolder.playLiveIcon = (ImageView) currentView.findViewById(R.id.iv_play_live);
            deviceViewHolder.playBackIcon = (ImageView) currentView.findViewById(R.id.iv_play_back);
            deviceViewHolder.cubeOneLayout = currentView.findViewById(R.id.ll_cubeone);
            deviceViewHolder.cubeOneAccLayout = currentView.findViewById(R.id.ll_cubeone_acc);
            // The holder goes in the plain tag, while bindView stores the position under the
            // R.id.view_tag_index key, so both can sit on the same view.
            currentView.setTag(deviceViewHolder);
        } else {
            deviceViewHolder = (DeviceViewHolder) convertView.getTag();
        }

        // Any exception while binding is printed and swallowed, so the row is still returned,
        // possibly showing data from the device it last displayed.
        try {
            bindView(position, currentView, deviceViewHolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentView;
    }

    @Override
    public void onClick(View v) {
        Logger.info("onClick");
        if (!clickEnabled)
            return;

        if (v.getId() == R.id.ll_play_live) {
            Logger.info("click ll_play_live");
            onPlayLiveClick(v);
        } else if (v.getId() == R.id.ll_play_back) {
            Logger.info("click ll_play_back");
            handlePlayBack(v);
        } else if(v.getId() == R.id.ll_light) {
            onLightClick(v);
        } else if(v.getId() == R.id.ll_cubeone) {
            onCubeOneClick(v);
        } else if(v.getId() == R.id.ll_cubeone_acc) {
            onKeypadClick(v);
        }else if (v.getId() == R.id.ll) {
            Logger.info("click ll");
            onItemClick(v);
        }
    }

    /**
     * Opens the monitor screen; bindView shows this button only for type 104.
     */
    private void onCubeOneClick(View view) {
        openDeviceDetailFragment(view);
    }

    /**
     * Shows a loading dialog, queries fresh records for the device, and dismisses the dialog in
     * the callback. If the query succeeds with a non-empty list and any record with the same
     * physical_id needs a forced upgrade, only the update dialog appears. Otherwise, including on
     * failure or an empty list, DeviceMonitorFragment opens in StandardActivity with the list's
     * own device object.
     */
    private void openDeviceDetailFragment(View view) {
        int itemId = (int) view.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);
        final Dialog progressDialog = DialogUtil.showLoadingDialog(context);
        DeviceManager.getInstance().queryDeviceList(device, false, new DeviceManager.ResultListCallback() {

            @Override
            public void onResult(int result, List<DeviceItem> list) {
                if(null != progressDialog && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // When the result is a failure, the && stops before list.size() is read; a
                // successful but empty list takes the else branch and opens the screen.
                if(ResultCodes.isSuccess(result) && list.size() > 0) {
                    boolean bUpdate = false;
                    for (DeviceItem item : list) {
                        if(item.physical_id.equals(device.physical_id) && item.isForceUpgrade()) {
                            showUpdateDialog(item);
                            bUpdate = true;
                        }
                    }
                    if(!bUpdate) {
                        Intent intent = new Intent(context, StandardActivity.class);
                        intent.putExtra("extra_fragment", DeviceMonitorFragment.class);
                        intent.putExtra("device_item", device);
                        context.startActivity(intent);
                    }
                }else{
                    Intent intent = new Intent(context, StandardActivity.class);
                    intent.putExtra("extra_fragment", DeviceMonitorFragment.class);
                    intent.putExtra("device_item", device);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Row tap. Devices matched by AccessTypeChecker and type 65535 skip the upgrade query and
     * dispatch at once. All other devices follow the same query, spinner and forced-upgrade gate
     * as openDeviceDetailFragment, then dispatch if no record blocks them.
     */
    private void onItemClick(View view) {
        int itemId = (int) view.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);
        if(AccessTypeChecker.isAccessType(device.device_type) || device.device_type == 65535) {
            dispatchDeviceAction(view, device, itemId);
        } else {
            final Dialog progressDialog = DialogUtil.showLoadingDialog(context);
            DeviceManager.getInstance().queryDeviceList(device,false,new DeviceManager.ResultListCallback(){

                @Override
                public void onResult(int result, List<DeviceItem> list) {
                    Logger.info("list  size:" + list.size());
                    if(null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    boolean bUpdate = false;
                    if(ResultCodes.isSuccess(result) && list.size() > 0) {
                        for (DeviceItem item:list) {
                            if(item.physical_id.equals(device.physical_id) && item.isForceUpgrade()){
                                Logger.info("device item:" + item.toString());
                                showUpdateDialog(item);
                                bUpdate = true;
                            }
                        }
                        if(!bUpdate) {
                            dispatchDeviceAction(view, device, itemId);
                        }
                    }else{
                        dispatchDeviceAction(view, device, itemId);
                    }
                }
            });
        }
    }

    /**
     * Picks the screen by type(): 15 and 16 go to settings, 30 to room live, 28 and 33 to the two
     * curtain screens, 32 to the ceiling lamp, 308 and 305 to their fragments, and 307, 303, 302
     * and 301 to their own launchers. Any other type falls through to the event list.
     */
    private void dispatchDeviceAction(View view, DeviceItem device, int itemId) {
        if (device.type() == 15 || device.type() == 16) {
            openDeviceSettings(device);
        } else if (device.type() == 30) {
            openRoomLive(device);
        } else if (device.type() == 28) {//窗帘
            openCurtainSettings(device);
        }else if(device.type() == 33) {
            openCurtainThirdSettings(device);
        } else if(device.type() == 32) {
            openCeilingLamp(device);
        } else if(device.type() == 308){
            Logger.info("keypad");
            openKeypadSettings(device);
        } else if(device.type() == 305){
            Logger.info("smartswitch");
            openSmartSwitchSettings(device);
        }else if(device.type() == 307){
            Logger.info("siren");
            openSirenSettingsType307(device);
        }else if(device.type() == 303){
            Logger.info("siren");
            openSirenSettingsType303(device);
        }else if(device.type() == 302){
            Logger.info("siren");
            openSirenSettingsType302(device);
        }else if(device.type() == 301){
            Logger.info("siren");
            openSirenSettingsType301(device);
        }
        else {
            Logger.info("all alarm");
            openEventList(device, itemId);
        }
    }

    /**
     * Opens EventListFragment with the ids it needs. If hub_id is empty, the device's physical_id
     * is sent as the hub id. For type 0 with a hub whose passive list contains this device, only
     * the physical_id is sent, as the hub id. In every other case with a hub_id, both hub_id and
     * physical_id are sent.
     */
    private void openEventList(DeviceItem item, int position) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", EventListFragment.class);

        if(!TextUtils.isEmpty(item.hub_id)) {
            if(item.type() == 0){
                DeviceItem hubDevice = findHubDevice(item);
                if(hubDevice != null){
                    intent.putExtra("extra_hub_physical_id", item.physical_id);
                }else{
                    intent.putExtra("extra_hub_physical_id", item.hub_id);
                    intent.putExtra("extra_physical_id", item.physical_id);
                }
            }else {
                intent.putExtra("extra_hub_physical_id", item.hub_id);
                intent.putExtra("extra_physical_id", item.physical_id);
            }
        } else {
            intent.putExtra("extra_hub_physical_id", item.physical_id);
        }

        // Type 65535 also receives extra_is_group, whatever hub extras were chosen above.
        if(item.type() == 65535) {
            intent.putExtra("extra_is_group", true);
        }
        context.startActivity(intent);
        // After the screen starts, the unread count of the opened device is reset, the list is
        // redrawn and the alarm flag is recomputed.
        DeviceItem deviceItem = item;
        // item is the same object held in devices, so zeroing it changes the status text this row
        // shows after the redraw below.
        deviceItem.no_read_num = 0;
        notifyDataSetChanged();
        updateAlarmInfo(devices);
    }

    /**
     * Returns the hub named by device.hub_id only when that hub's passive_device list holds an
     * entry whose physical_id matches the device's, ignoring case. Returns null when hub_id is
     * empty, the hub is unknown to DeviceManager, the hub has no passive list, or nothing matches.
     * The matched entry's channel_id serves as the found marker, so an entry whose channel_id is
     * -1 counts as not found.
     */
    public DeviceItem findHubDevice(DeviceItem device){
        int channel_id = -1;
        if(!TextUtils.isEmpty(device.hub_id)){
            DeviceItem hub_device = DeviceManager.getInstance().getDevice(device.hub_id);
            if(hub_device !=null) {
                if(hub_device.passive_device != null) {
                    for (int i = 0; i < hub_device.passive_device.size(); i++) {
                        if(device.physical_id.equalsIgnoreCase(hub_device.passive_device.get(i).physical_id)){
                            channel_id = hub_device.passive_device.get(i).channel_id;
                        }
                    }
                }
            }else{
                channel_id = -1;
            }
            if(channel_id != -1){
                return hub_device;
            }
        }
        return null;
    }

    /**
     * Owners get DeviceSettingFragment, which receives only the physical_id; other users get
     * SharedDeviceSettingFragment with the whole item. FLAG_ACTIVITY_NEW_TASK is added here and in
     * openCeilingLamp, but not in the other launchers.
     */
    private void openDeviceSettings(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        if (item.isOwned()) {
            intent.putExtra("extra_fragment", DeviceSettingFragment.class);
            intent.putExtra("extra_physical_id", item.physical_id);
        } else {
            intent.putExtra("extra_fragment", SharedDeviceSettingFragment.class);
            intent.putExtra("device_item", item);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openKeypadSettings(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", KeyPadListFragment.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    private void openSmartSwitchSettings(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", SmartSwitchFragment.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    /**
     * The four type-specific launchers below open different fragments: 307 opens
     * SirenSettingFragment, 303 RemoteTagNameFragment, 302 SettingFragmentK and 301
     * ContactSensorSettingFragment, each with the whole item.
     */
    private void openSirenSettingsType307(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", SirenSettingFragment.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    private void openSirenSettingsType303(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", RemoteTagNameFragment.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    private void openSirenSettingsType302(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", SettingFragmentK.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    private void openSirenSettingsType301(DeviceItem item) {
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", ContactSensorSettingFragment.class);
        intent.putExtra("device_item", item);
        context.startActivity(intent);
    }

    /**
     * Passes the physical_ids of all passive devices plus the item itself to RoomLiveFragment;
     * passive_device must be non-null, because the loop reads its size directly.
     */
    private void openRoomLive(DeviceItem item) {
        ArrayList<String> list = new ArrayList<>();
        for(int i = 0; i < item.passive_device.size(); i++) {
            list.add(item.passive_device.get(i).physical_id);
        }
        Intent intent = new Intent(context, StandardActivity.class);
        intent.putExtra("extra_fragment", RoomLiveFragment.class);
        intent.putExtra("all_device", false);
        intent.putStringArrayListExtra("extra_id_list", list);
        intent.putExtra("extra_title", item.getDeviceName());
        intent.putExtra("extra_hub_device", item);
        intent.putExtra("extra_show_setting", true);
        context.startActivity(intent);
    }

    /**
     * Starts media for a device in the given mode. For type 65535, member records are fetched
     * first and filled into the item, then the launch happens in the callback. For type 8, the
     * first passive device is requested with no callback before launching. For type 31, the launch
     * waits for the hub record and does nothing if it is null. Every other type launches at once.
     */
    private void openMediaForDevice(View view, int mode, final DeviceItem item) {

        if (item.type() == 65535) {
            deviceManager.queryDevices(item.members, new DeviceManager.DeviceListCallback() {
                @Override
                public void onResult(List<DeviceItem> list) {
                    item.fillDevices(list);
                    MediaLauncher.launch(context, item, 0, mode, 0L);
                }
            });
        } else if (item.type() == 8) {
            if (item.passive_device != null && item.passive_device.size() > 0) {
                deviceManager.getDeviceById(item.passive_device.get(0).physical_id, null);
            }
            // Mode 2 goes through startPlayback and every other mode through launch;
            // handlePlayLive(view, 2) from openCloudPlayback reaches this branch. Type 65535
            // always uses launch, even with mode 2.
            if (mode == 2) {
                MediaLauncher.startPlayback(context, item, 0, mode, 0L, false);
            } else {
                MediaLauncher.launch(context, item, 0, mode, 0L);
            }
        } else if(item.type() == 31) {
            String phyId = item.hub_id;
            deviceManager.getDeviceById(phyId, new DeviceManager.DeviceItemCallback() {
                @Override
                public void onResult(DeviceItem hubDevice) {
                    if(hubDevice != null) {
                        // the hub's copy carries this accessory's channel, name and capabilities
                        final DeviceItem device = (DeviceItem) hubDevice.copy();
                        // The chained assignment sets the copy's channel_id and keeps the same
                        // value as the channel argument for the launch.
                        final int channel = device.channel_id = item.channel_id;
                        device.device_name = device.real_name = item.device_name;
                        device.hub_id = item.hub_id;
                        device.hub_type = item.hub_type;
                        device.battery_level = item.battery_level;
                        device.device_extend_capacity = item.device_extend_capacity;
                        device.device_supply_capacity = item.device_supply_capacity;

                        MediaLauncher.launch(context, device, channel, mode, 0L);
                    }
                }
            });
        } else {
            if (mode == 2) {
                MediaLauncher.startPlayback(context, item, 0, mode, 0L, false);
            } else {
                MediaLauncher.launch(context, item, 0, mode, 0L);
            }
        }
    }

    /**
     * Live button: type 65535 opens media in mode 0 at once; other devices pass through the
     * forced-upgrade query first. A failed or empty query still opens media.
     */
    private void onPlayLiveClick(View view) {
        int itemId = (int) view.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);

        if (device.device_type == 65535) {
            openMediaForDevice(view, 0, device);
        } else {
            final Dialog progressDialog = DialogUtil.showLoadingDialog(context);
            DeviceManager.getInstance().queryDeviceList(device, false, new DeviceManager.ResultListCallback() {

                @Override
                public void onResult(int result, List<DeviceItem> list) {
                    if(null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    boolean bUpdate = false;
                    if(ResultCodes.isSuccess(result) && list.size() > 0) {
                        for (DeviceItem item : list) {
                            if(item.physical_id.equals(device.physical_id) && item.isForceUpgrade()){
                                Logger.info("device item:" + item.toString());
                                bUpdate = true;
                                showUpdateDialog(item);
                            }
                        }
                        if(!bUpdate) {
                            openMediaForDevice(view, 0, device);
                        }
                    }else{
                        openMediaForDevice(view, 0, device);
                    }
                }
            });
        }
    }

    /**
     * Same gate as onPlayLiveClick but with a caller-chosen mode; openCloudPlayback calls it with
     * 2 for its fallback cases, so non-65535 devices run a second query and spinner there.
     */
    private void handlePlayLive(View view, int mediaMode) {
        int itemId = (int) view.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);

        if (device.device_type == 65535) {
            openMediaForDevice(view, mediaMode, device);
        } else {
            final Dialog progressDialog = DialogUtil.showLoadingDialog(context);
            DeviceManager.getInstance().queryDeviceList(device, false, new DeviceManager.ResultListCallback() {

                @Override
                public void onResult(int result, List<DeviceItem> list) {
                    if(null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    boolean bUpdate = false;
                    if(ResultCodes.isSuccess(result) && list.size() > 0) {
                        for (DeviceItem item : list) {
                            if(item.physical_id.equals(device.physical_id) && item.isForceUpgrade()){
                                Logger.info("device item:" + item.toString());
                                bUpdate = true;
                                showUpdateDialog(item);
                            }
                        }
                        if(!bUpdate) {
                            openMediaForDevice(view, mediaMode, device);
                        }
                    }else{
                        openMediaForDevice(view, mediaMode, device);
                    }
                }
            });
        }
    }

    /**
     * Playback button: the same forced-upgrade gate, ending in openCloudPlayback instead of live
     * media.
     */
    private void handlePlayBack(View view) {
        int itemId = (int) view.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);

        if (device.device_type == 65535) {
            openCloudPlayback(view, device);
        } else {
            final Dialog progressDialog = DialogUtil.showLoadingDialog(context);
            DeviceManager.getInstance().queryDeviceList(device, false, new DeviceManager.ResultListCallback() {

                @Override
                public void onResult(int result, List<DeviceItem> list) {
                    if(null != progressDialog && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    boolean bUpdate = false;
                    if(ResultCodes.isSuccess(result) && list.size() > 0) {
                        for (DeviceItem item : list) {
                            if(item.physical_id.equals(device.physical_id) && item.isForceUpgrade()){
                                Logger.info("device item:" + item.toString());
                                bUpdate = true;
                                showUpdateDialog(item);
                            }
                        }
                        if(!bUpdate) {
                            openCloudPlayback(view, device);
                        }
                    }else{
                        openCloudPlayback(view, device);
                    }
                }
            });
        }
    }


    /**
     * Picks the playback route. Type 14 is forced to support_cvr 1 on the shared list entry before
     * anything else. Owned devices with support_cvr 0 start local playback in mode 1, except type
     * 65535, which falls back. Owned devices with support_cvr set and if_cvr 0 use the cloud
     * device status: 2 and 6 launch mode 4, and 0, 1, 3, 4 and 5 launch mode 3. Everything else,
     * including unowned devices, goes to handlePlayLive(view, 2). Example: owned, support_cvr 1,
     * if_cvr 0, status 6 launches mode 4.
     */
    private void openCloudPlayback(View view, DeviceItem device) {
        if(device.type() == 14) {
            device.support_cvr = 1;
        }
        if(device.isOwned()) {
            if (device.support_cvr == 0) {
                if (device.type() == 65535) {
                    handlePlayLive(view, 2);
                } else {
                    MediaLauncher.startPlayback(context, device, 0, 1, 0L, false);
                }
            } else {
                if (device.if_cvr == 0) {
                    CloudDeviceItem cloudDevice = CloudDeviceManager.getInstance().getCloudDevice(device.physical_id);
                    if (cloudDevice != null) {
                        switch (cloudDevice.status) {
                            case 0:
                                MediaLauncher.launch(context, device, 0, 3, 0L);
                                break;
                            case 1:
                                MediaLauncher.launch(context, device, 0, 3, 0L);
                                break;
                            case 2:
                                MediaLauncher.launch(context, device, 0, 4, 0L);
                                break;
                            case 3:
                                MediaLauncher.launch(context, device, 0, 3, 0L);
                                break;
                            case 4:
                                MediaLauncher.launch(context, device, 0, 3, 0L);
                                break;
                            case 5:
                                MediaLauncher.launch(context, device, 0, 3, 0L);
                                break;
                            case 6:
                                MediaLauncher.launch(context, device, 0, 4, 0L);
                                break;
                            default:
                                handlePlayLive(view, 2);
                                break;
                        }
                    } else {
                        handlePlayLive(view, 2);
                    }
                } else {
                    handlePlayLive(view, 2);
                }


            }
        } else {
            handlePlayLive(view, 2);
        }
	}

	/**
	 * Fills the row, then re-tags every clickable subview with the current position on each bind,
	 * because a recycled row may now show a different device; this adapter is set as the listener
	 * for all six.
	 */
	private void bindView(int position, View currentView, DeviceViewHolder deviceViewHolder) {
        DeviceItem device = devices.get(position);

        updateDeviceIcon(deviceViewHolder, device);
        deviceViewHolder.deviceNameText.setText(device.getDeviceName());

        updateStatus(deviceViewHolder, device);
        updatePlayButtons(deviceViewHolder, device);
        updateLightLayout(deviceViewHolder,device);
        updateCubeOneVisibility(deviceViewHolder, device);
        updateCubeOneAccLayout(deviceViewHolder, device);
        currentView.setTag(R.id.view_tag_index, position);

        deviceViewHolder.rootLayout.setTag(R.id.view_tag_index,position);
        deviceViewHolder.rootLayout.setOnClickListener(this);
        deviceViewHolder.playBackLayout.setTag(R.id.view_tag_index, position);
        deviceViewHolder.playBackLayout.setOnClickListener(this);
        deviceViewHolder.playLiveLayout.setTag(R.id.view_tag_index, position);
        deviceViewHolder.playLiveLayout.setOnClickListener(this);
        deviceViewHolder.lightLayout.setTag(R.id.view_tag_index,position);
        deviceViewHolder.lightLayout.setOnClickListener(this);
        deviceViewHolder.cubeOneLayout.setTag(R.id.view_tag_index,position);
        deviceViewHolder.cubeOneLayout.setOnClickListener(this);
        deviceViewHolder.cubeOneAccLayout.setTag(R.id.view_tag_index,position);
        deviceViewHolder.cubeOneAccLayout.setOnClickListener(this);
    }

    /**
     * Fixed drawables for types 65535, 32, 33, 29 and 104 and for types matched by
     * AccessTypeChecker. Any other type first gets the dev_icon_ipc drawable, then ImageLoader is
     * asked to load the image for device_model into the view at 100 by 100.
     */
    private void updateDeviceIcon(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if (device.type() == 65535) {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.dev_icon_group);
        } else if (device.type() == 32) {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.dev_icon_ceiling_lamp);
        } else if(device.type() == 33) {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.dev_icon_curtain_third);
        } else if (device.type() == 29) {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.product_icon_lock);
        } else if (device.type() == 104) {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.cube_one);
        } else if (AccessTypeChecker.isAccessType(device.type())) {
            int resId = AccessItem.getAccIcon(device.type());
            deviceViewHolder.deviceIcon.setImageResource(resId);
        } else {
            deviceViewHolder.deviceIcon.setImageResource(R.drawable.dev_icon_ipc);
            Logger.info("simple url:" + DeviceModelUtil.getModelImage(device.device_model));
            ImageLoader.setViewImage(DeviceModelUtil.getModelImage(device.device_model) , deviceViewHolder.deviceIcon, 100, 100);
        }
    }

    /**
     * Types 15 and 16 show online or offline, 19 shows nothing, and 29 shows locked, unlocked or
     * offline. Every other type is chosen by no_read_num, with device_type and device_online
     * refining it. Example: device_type 301 with no_read_num 0 and device_online 0 shows "opened",
     * and with no_read_num 1 shows "closed"; a nonzero device_online shows "offline".
     */
    private void updateStatus(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if (device.type() == 15 || device.type() == 16) {
            deviceViewHolder.statusText.setText(device.isOnline() ? R.string.online : R.string.offline);
        } else if(device.type() == 19) {
            // status text is blank for this type
            deviceViewHolder.statusText.setText("");
        } else if (device.type() == 29) {
            if(device.isOnline()){
                if(device.locked == 0) {
                    deviceViewHolder.statusText.setText(R.string.txt_smartlock_device_list_status_unlocked);
                } else {
                    deviceViewHolder.statusText.setText(R.string.txt_smartlock_device_list_status_locked);
                }
            }else {
                deviceViewHolder.statusText.setText(R.string.offline);
            }
        }else {
            // Values above 2 or below -1 reach the default branch and show the new-alert text.
            switch (device.no_read_num){
                case 2:
                    // For device_type 305 the count selects a state: 2 shows "off" and 1 shows
                    // "on" while device_online is 0.
                    if(device.device_type == 305){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("off");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    }else {
                        deviceViewHolder.statusText.setText(R.string.has_new_alert);
                    }
                    break;
                case 1:
                    if(device.device_type == 301){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("closed");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    } else if(device.device_type == 305){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("on");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    } else if(device.device_type == 308 || device.device_type == 303
                            || device.device_type == 302 || device.device_type == 307
                            ){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("working");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    }
                    else {
                        deviceViewHolder.statusText.setText(R.string.has_new_alert);
                    }
                    break;
                case 0:
                    if(device.device_type == 301){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("opened");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    } else if(device.device_type == 305){
                        // Unlike the other branches, 305 with a count of 0 shows "on" without
                        // checking device_online.
                        deviceViewHolder.statusText.setText("on");
                    } else if(device.device_type == 308 || device.device_type == 303
                            || device.device_type == 302 || device.device_type == 307
                            ){
                        if(device.device_online == 0) {
                            deviceViewHolder.statusText.setText("working");
                        }else{
                            deviceViewHolder.statusText.setText("offline");
                        }
                    }
                    else {
                        deviceViewHolder.statusText.setText(R.string.no_new_alerts);
                    }
                    break;
                // -1 shows the no-alert text only for types matched by AccessTypeChecker; other
                // types get a blank status.
                case -1:
                    if (AccessTypeChecker.isAccessType(device.type())) {
                        deviceViewHolder.statusText.setText(R.string.no_new_alerts);
                    } else {
                        deviceViewHolder.statusText.setText("");
                    }
                    break;
                default:
                    deviceViewHolder.statusText.setText(R.string.has_new_alert);
                    break;
            }
        }
    }

    /**
     * The monitor button is shown only for type 104.
     */
    private void updateCubeOneVisibility(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if (device.type() == 104) {
            deviceViewHolder.cubeOneLayout.setVisibility(View.VISIBLE);
        } else {
            deviceViewHolder.cubeOneLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The accessory button is shown for these six types; onKeypadClick acts only on 308.
     */
    private void updateCubeOneAccLayout(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if(device.type() == 308
                || device.type() == 305
                || device.type() ==  307
                || device.type() ==  303
                || device.type() ==  302
                || device.type() ==  301){
            deviceViewHolder.cubeOneAccLayout.setVisibility(View.VISIBLE);
        }else{
            deviceViewHolder.cubeOneAccLayout.setVisibility(View.GONE);
        }
    }

    // the light entry is hidden for every device type
    private void updateLightLayout(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if(device.type() == 6 || device.type() == 14) {
            deviceViewHolder.lightLayout.setVisibility(View.GONE);
        } else {
            deviceViewHolder.lightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both media buttons for access types and the listed types, shows only live for type 31,
     * and shows both for every other type; so a device without a matching case here gets both
     * buttons.
     */
    private void updatePlayButtons(DeviceViewHolder deviceViewHolder, DeviceItem device) {
        if (AccessTypeChecker.isAccessType(device.type()) || device.type() == 15 || device.type() == 16
                || device.type() == 19 || device.type() == 104 || device.type() == 307 || device.type() == 301
                || device.type() == 305 || device.type() == 308 || device.type() == 302
                || device.type() == 303
                ) {
            deviceViewHolder.playBackLayout.setVisibility(View.GONE);
            deviceViewHolder.playLiveLayout.setVisibility(View.GONE);
        } else if (device.type() == 31) {
            deviceViewHolder.playBackLayout.setVisibility(View.GONE);
            deviceViewHolder.playLiveLayout.setVisibility(View.VISIBLE);
        }
        else {
            deviceViewHolder.playBackLayout.setVisibility(View.VISIBLE);
            deviceViewHolder.playLiveLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores "Alert" under key_alarm_info_new when any device has a positive no_read_num,
     * otherwise an empty string. Negative counts such as -1 do not set it. Example: counts 0, -1
     * and 3 store "Alert"; counts 0 and -1 store the empty string.
     */
    private void updateAlarmInfo(List<DeviceItem> items) {
        boolean hasNew = false;
        for (DeviceItem item : items) {
            if (item.no_read_num > 0) {
                hasNew = true;
            }
        }

        if (hasNew) {
            AlarmInfoStore.putString("key_alarm_info_new", "Alert");
        } else {
            AlarmInfoStore.putString("key_alarm_info_new", "");
        }
    }

    /**
     * An offline device only shows a toast; an online one opens CurtainSettingActivity with its id
     * and type.
     */
    public void openCurtainSettings(final DeviceItem device) {
        if(!device.isOnline()) {
            ToastUtil.showToast(R.string.device_is_offline);
            return;
        }

        Intent intent = new Intent(context, CurtainSettingActivity.class);
        intent.putExtra("extra_device_id", device.physical_id);
        intent.putExtra("extra_device_type", device.type());
        context.startActivity(intent);
	}

    /**
     * Same offline check as openCurtainSettings, but the hub id and hub type are passed along too.
     */
    public void openCurtainThirdSettings(final DeviceItem device) {
        if(!device.isOnline()) {
            ToastUtil.showToast(R.string.device_is_offline);
            return;
        }
        Intent intent = new Intent(context, CurtainThirdSettingActivity.class);
        intent.putExtra("extra_device_id", device.physical_id);
        intent.putExtra("extra_device_type", device.type());
        intent.putExtra("extra_device_hub_id", device.hub_id);
        intent.putExtra("extra_device_hub_type", device.hub_type);
        context.startActivity(intent);
	}


    /**
     * Lets the host turn off all row taps, for example while it is busy; onClick reads the flag on
     * every tap.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Needs a non-empty hub_id: the hub record is fetched and searched for the accessory with this
     * physical_id, and CeilingLampActivity opens with the hub item and that accessory. Nothing
     * happens if hub_id is empty, the hub is null or the accessory is not found.
     */
    private void openCeilingLamp(DeviceItem device) {

        String hubId = device.hub_id;
        final String phyId = device.physical_id;
        if(!TextUtils.isEmpty(hubId)) {
            deviceManager.getDeviceById(hubId, new DeviceManager.DeviceItemCallback() {
                @Override
                public void onResult(DeviceItem item) {
                    if(item != null) {
                        AccessItem accessItem = item.getAccessItem(phyId);
                        if(accessItem != null) {
                            Intent intent = new Intent(context, CeilingLampActivity.class);
                            intent.putExtra("device_item", item);
                            intent.putExtra("extra_access_item", accessItem);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens LightControlActivity with the tapped device's physical_id; the light button that leads
     * here is hidden by updateLightLayout.
     */
    private void openLightControl(View v) {
        int itemId = (int) v.getTag(R.id.view_tag_index);
        DeviceItem device = devices.get(itemId);
        Intent intent = new Intent(context, LightControlActivity.class);
        intent.putExtra("extra_device_id", device.physical_id);
        context.startActivity(intent);
    }


}
