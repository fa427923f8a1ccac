/*
 * Shows one device's settings screen. onCreate reads the physical id and display flags that
 * newInstance packed into the arguments, createView picks a layout with or without a title, and
 * initViews binds the views and then calls loadDevice. loadDevice asks DeviceManager for the
 * device asynchronously; its callback stores deviceItem, fills a switch grid and a settings-item
 * grid from the device's capability counts, sizes each grid to show all of its rows, and fills the
 * header through bindDevice. Switch changes and item clicks are passed to SettingActionHandler
 * along with the stored deviceItem, and menu entry 5 opens the general-settings fragment.
 */
package com.cydedex.ui.devset;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.support.util.ImageUrls;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.adapter.setting.DeviceSwitchAdapter;
import com.cydedex.ui.adapter.setting.SettingItemAdapter;

@SuppressLint("ValidFragment")
public class DeviceSettingFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        DeviceSwitchAdapter.SwitchStateListener {
    protected GridView switchContainer;
    protected GridView itemsContainer;
    protected SettingItemAdapter itemAdapter;
    protected DeviceSwitchAdapter switchAdapter;
    /**
     * Null until the DeviceManager callback or a matching event message sets it; the switch, item
     * and menu handlers all read it.
     */
    protected DeviceItem deviceItem;
    private String physicalId;
    /**
     * Selects the layout, the toolbar styling and whether menu entry 5 is added.
     */
    private boolean showTitle;
    /**
     * Copied into the item adapter, and onItemClick ignores items of type 0 when it is set.
     */
    private boolean isNvrSubDev;
    private View divider;
    private final String logTag = "DeviceSettingFragment";

    private TextView deviceNameView;
    private TextView deviceIdView;
    private SimpleDraweeView deviceIconView;

    private DeviceManager deviceManager;

    private boolean needSwipeBack = true;

    /**
     * Returns a fixed pixel height tall enough for every row, so the grid can be laid out at full
     * size. The row count is the ceiling of count over columns, and each row takes one
     * setting_item_height plus one one_dip divider. For example, 5 items in 2 columns gives (5 +
     * 1) / 2 = 3 rows, so the height is 3 item heights plus 3 dips. A zero or negative column
     * count falls back to 2 columns.
     */
    private int calculateGridHeight(int count, int numColumns) {
        if (numColumns <= 0) {
            numColumns = 2;
        }

        int rowCount = (count + numColumns - 1) / numColumns;
        float setMargin_dimen = getDimension(R.dimen.setting_item_height);
        float divideMargin_dimen = rowCount * getDimension(R.dimen.one_dip);
        Logger.debug(logTag,"deviceset:"+(rowCount * setMargin_dimen + divideMargin_dimen));

        return (int) (rowCount * setMargin_dimen + divideMargin_dimen);
    }

    /**
     * Stores every parameter in the arguments Bundle under the keys that onCreate reads back, so
     * the values survive when the system recreates the fragment.
     */
    public static DeviceSettingFragment newInstance(String physicalId, boolean showTitle
            , boolean isNvrSubDev, boolean isNeedSwipeBack) {
        DeviceSettingFragment fragment = new DeviceSettingFragment();

        Bundle args = new Bundle();
        args.putString("extra_physical_id", physicalId);
        args.putBoolean("is_show_title", showTitle);
        args.putBoolean("extra_is_nvr_sub_dev", isNvrSubDev);
        args.putBoolean("extra_need_swipe_back", isNeedSwipeBack);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * These defaults match the fallbacks onCreate uses when an argument is missing.
     */
    public DeviceSettingFragment() {
        showTitle = true;
        isNvrSubDev = false;
        needSwipeBack = true;
    }

    /**
     * The device arrives through a callback, so the grids and header are filled only after the
     * result comes in. A null device closes the screen through finish().
     */
    private void loadDevice() {
        if (deviceManager == null) {
            deviceManager = DeviceManager.getInstance();
        }
        if (deviceManager != null) {
            deviceManager.getDeviceById(physicalId, new DeviceManager.DeviceItemCallback() {
                @Override
                public void onResult(DeviceItem item) {
                    if (item != null) {
                        deviceItem = item;
                        int setting_item_count = item.getCapacitySettingCount();
                        int setting_switch_count = item.getCapacitySettingSwitchCount();

                        Logger.debug(logTag, "capacity_setting_item_count:" + setting_item_count);
                        Logger.debug(logTag, "capacity_setting_switch_count:" + setting_switch_count);
                        Logger.debug(logTag, "capacity_setting_switch:" + item.capacity_setting_switch);
                        Logger.debug(logTag, "capacity_setting_switch_status:" + item.capacity_setting_switch_status);

                        // A device with no switches hides both the switch grid and the divider
                        // above the items.
                        if (setting_switch_count ==0) {
                            switchContainer.setVisibility(View.GONE);
                            divider.setVisibility(View.GONE);
                        } else {
                            switchAdapter = new DeviceSwitchAdapter(getContext(), item.capacity_setting_switch, setting_switch_count, item.capacity_setting_switch_status);
                            switchAdapter.setSwitchStateListener(DeviceSettingFragment.this);
                            switchContainer.setAdapter(switchAdapter);
                            switchContainer.setVisibility(View.VISIBLE);
                            divider.setVisibility(View.VISIBLE);
                            // The height is set only once the UI is ready. Any failure while
                            // reading or applying layout params is logged, and the grid keeps its
                            // layout height.
                            if (isUiReady()) {
                                try {
                                    ViewGroup.LayoutParams lp = switchContainer.getLayoutParams();
                                    lp.height = calculateGridHeight(setting_switch_count, switchContainer.getNumColumns());
                                    switchContainer.setLayoutParams(lp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        if (setting_item_count == 0) {
                            itemsContainer.setVisibility(View.GONE);
                        } else {
                            // The adapter receives the raw capability list and its count. The NVR
                            // flag and device type are set on it before it is attached to the
                            // grid.
                            itemAdapter = new SettingItemAdapter(getContext(), item.capacity_setting_item, setting_item_count);
                            itemAdapter.isNvrSubDev = isNvrSubDev;
                            itemAdapter.deviceType = item.type();

                            itemsContainer.setAdapter(itemAdapter);
                            itemsContainer.setOnItemClickListener(DeviceSettingFragment.this);
                            itemsContainer.setVisibility(View.VISIBLE);
                            if (isUiReady()) {
                                try {
                                    ViewGroup.LayoutParams lp = itemsContainer.getLayoutParams();
                                    lp.height = calculateGridHeight(setting_item_count, itemsContainer.getNumColumns());
                                    itemsContainer.setLayoutParams(lp);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Runs after both grids are set up, so the header shows the same device
                        // that the grids were built from.
                        bindDevice(item);
                    } else {
                       finish();
                    }
                }
            });
        }
    }

    /**
     * Names longer than 25 characters are cut to their first 22 characters plus "...". A
     * 30-character name therefore shows as 25 characters. The id line uses a format string with
     * the physical id, and the icon is loaded from the model's image URL.
     */
    private void bindDevice(DeviceItem deviceItem) {
        String name = deviceItem.device_name;
        if (name.length() > 25) {
            name = name.substring(0, 22) + "...";
        }
        deviceNameView.setText(name);

        deviceIdView.setText(String.format(activity.getString(R.string.device_setting_device_id), deviceItem.physical_id));
        // device img
        ImageLoader.setViewImage(
                DeviceModelUtil.getModelImage(
                        deviceItem.device_model
                ),
                deviceIconView
        );
    }

    /**
     * Does nothing until a switch adapter exists, that is, before the device loads or when it has
     * no switches.
     */
    protected void refreshSwitchItem(int position) {
        if (null != switchAdapter) {
            switchAdapter.setSwitchPosition(position);
        }
    }

    /**
     * Passes the tapped position, the adapter's value for that switch and the new state, together
     * with the current device, to SettingActionHandler.
     */
    @Override
    public void onSwitchStateChange(int position, int state) {
        Logger.debug(logTag, "---onSwitchStateChange--pos:" + position + " state:" + state);

        SettingActionHandler.handleSwitchState(this,
                activity, position, switchAdapter.getSwitchValue(position), deviceItem, state);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    /**
     * Runs before loadDevice because the load callback writes into these views and the divider.
     */
    @Override
    protected void initViews() {
        if (showTitle) {
            findViewById(R.id.common_toolbar).setBackgroundResource(R.color.transparent);
            setTitle("");
        }

        switchContainer = (GridView) findViewById(R.id.switch_conatiner);
        itemsContainer = (GridView) findViewById(R.id.items_conatiner);

        divider = findViewById(R.id.divider_line);

        // The divider stays hidden unless loadDevice finds at least one switch.
        divider.setVisibility(View.GONE);

        deviceNameView = (TextView) findViewById(R.id.tv_device_name);
        deviceIdView = (TextView) findViewById(R.id.tv_device_id);
        deviceIconView = (SimpleDraweeView) findViewById(R.id.iv_device_icon);

        loadDevice();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        if (showTitle) {
            return inflater.inflate(R.layout.fragment_set_device_set, null);
        } else {
            return inflater.inflate(R.layout.fragment_set_device_set_no_title, null);
        }
    }

    /**
     * Only events whose what is 8 and whose device has the same physical id as the shown one
     * replace deviceItem and refresh the header. Events for other devices are ignored.
     */
    @Override
    protected void onMessage(EventMessage event) {
        if (event.what == 8) {
            if (event.obj != null && deviceItem.physical_id.equals(((DeviceItem) event.obj).physical_id)) {
                deviceItem = (DeviceItem) event.obj;
                bindDevice(deviceItem);
            }
        }
    }

    /**
     * Reads the arguments before any views exist, because createView needs showTitle to choose a
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        physicalId = stringFromArguments("extra_physical_id");
        showTitle = booleanFromArguments("is_show_title", true);
        isNvrSubDev = booleanFromArguments("extra_is_nvr_sub_dev", false);
        needSwipeBack = booleanFromArguments("extra_need_swipe_back", needSwipeBack);
        setSwipeBackEnabled(needSwipeBack);


        // The options menu is requested only when the title bar is shown.
        if (showTitle) {
            setHasOptionsMenu(true);
        }
    }

    /**
     * Adds entry 5, which onOptionsItemSelected and onPrepareOptionsMenu look up by that id.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (showTitle) {
            MenuItem nightItem = menu.add(Menu.NONE, 5,
                    Menu.NONE, getString(R.string.txt_title_device_setting_general));
            nightItem.setIcon(R.drawable.menu_icon_device_setting_general);
            nightItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only clicks from the item grid are acted on. The item's type, not its position, decides
     * which action SettingActionHandler takes.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.debug(logTag, "---pos:" + position + " --id:" + id);

        if (parent.getId() == switchContainer.getId()) {
            // switch cells are not handled here
        } else if (parent.getId() == itemsContainer.getId()) {
            // handle item event
            if (itemAdapter.getItemType(position) == 0 && isNvrSubDev) {
                return;
            }

            SettingActionHandler.handleItemClick(this
                    , activity, itemAdapter.getItemType(position), deviceItem);
        }
    }

    /**
     * Entry 5 opens DeviceGeneralFragment with the current device, false and its hub_type.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 5) {
            DeviceItem item_ = deviceItem;

            // A hub_type of 1 means SN support; the device itself is not passive.
            final boolean mIsSupportSN = (1 == item_.hub_type);
            startFragment(DeviceGeneralFragment.newInstance(item_, false, item_.hub_type));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Makes entry 5 visible each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(5);
        item.setVisible(true);
    }
}
