/*
 * Shows one device's sensors as rows in a ListView and its scene modes as horizontal cards, each
 * list filled by its own request. initData binds the sensor adapter and starts loadCubeSensors and
 * loadModes. The sensor reply turns each sensor into a DeviceItem row and may pass a secret key to
 * the device settings. The mode reply rebuilds modeList and hands it to refreshModeList, which
 * orders the modes by ModeSortCache, creates or updates the card adapter and scrolls to the active
 * mode. Event 8 with an object reloads the sensors, and the toolbar settings item opens this
 * device's settings screen.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.ModeInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.data.device.SensorItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventMessage;
import com.cydedex.util.AppState;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.recycle.TouchableRecyclerView;
import com.cydedex.ui.homedevice.DeviceListAdapter;
import com.cydedex.ui.homedevice.ModeAdapter;
import com.cydedex.ui.scene.ModeSortCache;
import com.cydedex.ui.scene.SceneModeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Monitor screen listing the sensors and scene modes of a device
 */
public class DeviceMonitorFragment extends BaseFragment {

    /**
     * Device being monitored, read from the "device_item" argument in onCreate; its physical_id
     * and device_type key both requests.
     */
    private DeviceItem deviceItem;

    /**
     * Rows shown by sensorAdapter, one DeviceItem built per parsed sensor; cleared and refilled on
     * each successful sensor load that carries a "sensor_list".
     */
    private List<DeviceItem> deviceList = new ArrayList<>();
    /**
     * Parsed sensors in the same order as deviceList, filled alongside it; this class only writes
     * to it.
     */
    private List<SensorItem> sensorList = new ArrayList<>();

    private View containerView;
    private Button sceneButton;
    private ListView modeListView;

    private TouchableRecyclerView sceneRecycler;
    private ModeAdapter modeAdapter;
    /**
     * Scene modes for the horizontal cards; null until loadModes replies, then replaced by a new
     * list on each reply.
     */
    private List<ModeInfo> modeList;//卡片模式列表

    private DeviceListAdapter sensorAdapter;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate( saved );
        // Without this the fragment gets no onCreateOptionsMenu call, so the settings item would
        // never be added.
        setHasOptionsMenu(true);
        this.deviceItem = (DeviceItem) serializeFromArguments("device_item");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The settings item is always shown in the toolbar; selecting it is handled in
        // onOptionsItemSelected.
        menu.add(0, R.id.menu_settings, 0, getString(R.string.txt_title_device_setting_general))
                .setIcon(R.drawable.menu_icon_setting)
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem settingsMenu = menu.findItem( R.id.menu_settings );
        settingsMenu.setVisible( true );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the general settings screen for the same device; other items fall through to the
        // superclass.
        if (item.getItemId() == R.id.menu_settings) {
            startFragment(CubeOneSettingsFragment.newInstance( deviceItem ));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData(Bundle saved) {
        sceneButton = (Button) findViewById( R.id.bt );
        // The scene button stays hidden; scene modes are reached through the container click set
        // in initViews.
        sceneButton.setVisibility( View.GONE );
        modeListView = (ListView) findViewById( R.id.lv_monitor );

        // The adapter starts with deviceList; loadCubeSensors later passes it a copy of the
        // refilled list.
        sensorAdapter = new DeviceListAdapter(getContext(), deviceList);
        modeListView.setAdapter( sensorAdapter );

        // Both requests run at once and may answer in either order; each callback touches only its
        // own list.
        loadCubeSensors();
        loadModes();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.common_toolbar).setBackgroundResource( R.color.transparent);
        setTitle( "Monitor" );

        sceneRecycler = (TouchableRecyclerView) findViewById(R.id.scene_mode);
        containerView = findViewById(R.id.container_scene_mode);
        // Tapping the scene area opens SceneModeActivity for a result, with request code 10001.
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug(" monitor:" + deviceItem.physical_id);
                SceneModeActivity.startForResult(deviceItem, DeviceMonitorFragment.this, activity, 10001);
            }
        });

        // The recycler's pull check turns touch on the mode cards on or off; disable and enable do
        // nothing.
        sceneRecycler.setCannPullListener(new TouchableRecyclerView.CannPullListener() {
            @Override
            public void checking(boolean can) {
                modeAdapter.touchEnabled = can;
            }

            @Override
            public void disable() {

            }

            @Override
            public void enable() {

            }
        });
        sceneRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Cards take touches only while the list is idle; any dragging or settling state
                // turns touch off until scrolling stops.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    modeAdapter.touchEnabled = true;
                } else {
                    modeAdapter.touchEnabled = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Deferred to the view's message queue. If loadModes has not answered yet, modeList is
        // still null and the adapter is created with it; the later reply then passes the filled
        // list through setData.
        sceneRecycler.post(new Runnable() {
            @Override
            public void run() {
                refreshModeList();
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.devicesetting_monitor, null);
    }

    /**
     * 模块列表排序
     */
    private void refreshModeList() {
        // Orders modeList by ModeSortCache: slot i of the result holds the mode whose mode_type
        // equals the map value at key i, and modes whose type is among no value follow in their
        // old order. Example: map {0→3, 1→1} with types [1, 2, 3] gives [3, 1] then [2], so [3, 1,
        // 2].
        if (!CommonUtils.isEmpty(modeList)) {
            ArrayMap<Integer, Integer> sortMap = ModeSortCache.getSortMap();
            if (!CommonUtils.isEmpty(sortMap)) {
                Collection<Integer> sortIds = sortMap.values();
                List<ModeInfo> newModeList = new ArrayList<>();
                List<ModeInfo> unSortModeList = new ArrayList<>();
                for (ModeInfo mode : modeList) {
                    if (!sortIds.contains(mode.mode_type)) {
                        unSortModeList.add(mode);
                    }
                }
                for (int i = 0; i < sortMap.size(); i++) {
                    for (ModeInfo mode : modeList) {
                        // Key i is looked up for each i from 0 to size-1, and only the first mode
                        // of that type is taken, so a second mode sharing a sorted type ends up in
                        // neither list.
                        if (sortMap.get(i).intValue() == mode.mode_type) {
                            newModeList.add(mode);
                            break;
                        }
                    }
                }
                // Refilled in place rather than replaced, so the list object stays the same.
                modeList.clear();
                modeList.addAll(newModeList);
                modeList.addAll(unSortModeList);
            }
        }
        // The layout manager and adapter are created on the first call only; later calls hand the
        // current list and device to the existing adapter.
        if (modeAdapter == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
            linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            sceneRecycler.setLayoutManager(linearLayoutManager);
            modeAdapter = new ModeAdapter(getContext(), modeList, deviceItem);
            sceneRecycler.setAdapter(modeAdapter);
        } else {
            modeAdapter.setData(modeList, deviceItem);
        }

        // Scrolls to the first mode marked active (IsActive above zero in loadModes); nothing
        // scrolls when none is active.
        if (modeList != null && modeList.size() > 0) {
            for (int i = 0; i< modeList.size(); i++) {
                ModeInfo modeInfo = modeList.get(i);
                if (modeInfo.isSelect) {
                    sceneRecycler.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    private void loadCubeSensors() {
        // The loading dialog is dismissed at the start of the callback, whatever the result code.
        final Dialog dia = DialogUtil.showLoadingDialog(getContext());
        DeviceApi.getSensorList(deviceItem.physical_id, deviceItem.device_type, 1, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int errcode, JSONObject obj) {
                if (dia != null && dia.isShowing()) {
                    dia.dismiss();
                }
                if (ResultCodes.isSuccess(errcode)) {
                    Logger.debug("getCubeSensor");

                    if (obj.has("data")) {
                        try {

                            // The cast throws if "data" is not an object, and the catch below then
                            // skips the whole reply.
                            JSONObject data = (JSONObject) obj.get("data");

                            if (data.has("sensor_list")) {
                                Logger.debug("has sensor_list");
                                // Both lists are cleared only once "sensor_list" is present, so a
                                // reply without it keeps the previous rows.
                                deviceList.clear();
                                sensorList.clear();
                                JSONArray array = data.getJSONArray("sensor_list");
                                Logger.debug("has sensor_list" + "  len:" + array.length());
                                DeviceItem devItem;
                                for (int idx = 0; idx < array.length(); idx++) {
                                    SensorItem item = SensorItem.createFromJson(array.getJSONObject(idx));
                                    sensorList.add(item);

                                    // Each sensor becomes a DeviceItem keyed by its DeviceId and
                                    // DeviceType, with its physical_id stored as gid; Status feeds
                                    // both device_status and no_read_num, and OpenCloseStatus
                                    // feeds white_switch.
                                    devItem = new DeviceItem(item.DeviceId, item.DeviceType);
                                    devItem.gid = item.physical_id;
                                    devItem.device_name = item.device_name;
                                    devItem.device_model = item.device_model;
                                    devItem.SensorType = item.SensorType;
                                    devItem.device_online = item.ConnectStatus;
                                    devItem.schedule_on = item.use_on;

                                    devItem.device_version = item.device_version;
                                    devItem.device_model = item.device_model;
                                    devItem.channel_id = item.channel_id;
                                    devItem.location_zipcode = item.local_pwd;

                                    devItem.id = item.id;
                                    devItem.create_time = item.create_time;
                                    devItem.bind_time = item.bind_time;
                                    devItem.ArmedType = item.ArmedType;

                                    devItem.device_status = item.Status;

                                    devItem.white_switch = item.OpenCloseStatus;

                                    devItem.battery_level = item.Power;
                                    devItem.PowerSupplyMode = item.PowerSupplyMode;
                                    devItem.IsActive = item.IsActive;
                                    devItem.config = item.config;
                                    devItem.no_read_num = item.Status;



                                    deviceList.add(devItem);
                                }
                                Logger.debug("mDeviceList:" + deviceList.size());
                                // A copy is passed, so the next clear of deviceList does not empty
                                // the list handed over here. If any entry fails to parse, this is
                                // skipped and the lists keep only the entries before it.
                                sensorAdapter.updateDevices(new ArrayList<>(deviceList));
                                sensorAdapter.notifyDataSetChanged();
                            }

                            // A secretKey in the same data object goes to the device settings
                            // through the "setSecretKey" call, whether or not a sensor list came
                            // back.
                            if(data.has("secretKey")){
                                String secretKey = data.getString("secretKey");
                                AppState.getDeviceSettings().call(secretKey, "setSecretKey");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Failure codes only log; the rows stay as they were.
                    Logger.debug("get cube date error");
                }
            }
        });
    }

    private void loadModes() {
        // Failure codes and replies without "data" are ignored, leaving modeList and the cards
        // unchanged.
        DeviceApi.getModeList(deviceItem.physical_id, -1, 0, 0, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int errcode, JSONObject obj) {
                if (ResultCodes.isSuccess(errcode)) {
                    if (obj.has("data")) {
                        // The old list is emptied before a new one is assigned, so anything still
                        // holding the old object sees it empty until refreshModeList passes the
                        // new one.
                        if (modeList != null) {
                            modeList.clear();
                        }
                        modeList = new ArrayList<ModeInfo>();
                        try {
                            JSONArray array = obj.getJSONArray("data");
                            for (int idx = 0; idx < array.length(); idx++) {
                                JSONObject oj = array.getJSONObject(idx);
                                ModeInfo info = new ModeInfo();
                                // Missing keys leave the ModeInfo defaults; IsActive above zero
                                // marks the mode refreshModeList scrolls to.
                                if (oj.has("ModeType")) {
                                    info.mode_type = oj.getInt("ModeType");
                                }
                                if (oj.has("ModeName")) {
                                    info.mode_name = oj.getString("ModeName");
                                }
                                if (oj.has("IsActive")) {
                                    info.isSelect = oj.getInt("IsActive") > 0 ? true : false;
                                }
                                modeList.add(info);
                            }
                            Logger.debug("modeinfo size:" + modeList.size());
                            // Not reached when an entry fails to parse, so a partly filled
                            // modeList is not shown until the next refresh.
                            refreshModeList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onMessage(EventMessage msg) {
        super.onMessage( msg );

        // Messages without an object are ignored, even when what is 8.
        if( msg.obj == null){
            return;
        }

        // What 8 reloads the sensors; DeviceNameEditFragment posts it after a rename succeeds.
        if( msg.what == 8){
            Logger.debug("----cube one acc updata---");
            loadCubeSensors();
        }
    }

    @Override
    protected boolean isTitleBarHidden() {
        // Keeps the title bar, which initViews makes transparent and titles "Monitor".
        return false;
    }
}
