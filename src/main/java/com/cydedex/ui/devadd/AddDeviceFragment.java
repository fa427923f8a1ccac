/*
 * Shows the menu of ways to add a device and sends each tap to the matching setup screen, passing
 * an AddDeviceStatus to each screen that takes one. initViews binds the views, makes this fragment
 * the click listener for every item and loads the animations before showMoreItems plays them.
 * initData uses titleText, so it relies on initViews having run first, and then starts
 * loadDevices. loadDevices fills devices with owned devices of types 15, 16 or 30. The automatic
 * option reads that list to choose between the single-device, hub-accessory and multi-device
 * flows.
 */
package com.cydedex.ui.devadd;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.immersionbar.ImmersionBar;
import com.cydedex.library.ui.AppConfig;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.ezlink.PowerUpFragment;
import com.cydedex.ui.devadd.repeater.RepeaterListFragment;
import com.cydedex.ui.devadd.steps.IpcCountFragment;
import com.cydedex.ui.devadd.wifi.BeamAddFragment;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceFragment extends AddDeviceFragment2 implements View.OnClickListener {

    /**
     * Loaded once in initViews and null until then. showMoreItems, showSmartLinkOptions and the
     * hint vibration only work after initViews has run.
     */
    private Animation slideInTopAnim;
    private Animation slideInBottomAnim;
    private Animation slideOutTopAnim;
    private Animation slideOutBottomAnim;
    private Animation vibrateAnim;
    private Animation fadeInAnim;

    /**
     * Set only by startWirelessAdd. onDestroyView and onDestroy each stop and clear it when it is
     * set.
     */
    protected DeviceSearcher addDevScanner = null;
    private DeviceManager deviceLoader;

    /**
     * Dialog shown by loadDevices, kept so that dismissLoading can close it and then clear the
     * field.
     */
    private Dialog loadingDialog = null;
    /**
     * Null until the loadDevices callback runs, then the filtered list, which may be empty.
     * onAutomaticAddClick checks it with CommonUtils.isEmpty before reading it.
     */
    private List<DeviceItem> devices = null;

    private View titleContainer;
    private TextView titleText;
    private ImageView closeButton;
    private View itemsContainer;
    private View zinkItem;
    private View automaticItem;
    private View automaticNewItem;
    private View qrCodeItem;
    private View smartLinkItem;
    private View smartLinkContainer;
    private View wirelessItem;
    private View smartKitsItem;
    private View accessoriesItem;
    private View ezlinkItem;
    private View footerContainer;
    private TextView needBeamText;
    private TextView addBeamText;
    private View smartHomeContainer;
    private View smartHomeBeamItem;

    /**
     * Returns to the main item list. It hides both sub-menus, then animates the title and items in
     * from the top and bottom and fades the footer in. It is called at the end of initViews and by
     * the close button when the items are hidden.
     */
    private void showMoreItems() {
        smartLinkContainer.setVisibility(View.GONE);
        smartHomeContainer.setVisibility(View.GONE);

        titleContainer.startAnimation(slideInTopAnim);
        itemsContainer.startAnimation(slideInBottomAnim);
        footerContainer.startAnimation(fadeInAnim);

        titleContainer.setVisibility(View.VISIBLE);
        itemsContainer.setVisibility(View.VISIBLE);

        titleText.setText(R.string.title_more_adddev);
    }


    /**
     * Calling this again does nothing, because the field is cleared after the first dismiss.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Shows a loading dialog and asks DeviceManager for the device list. The callback closes the
     * dialog and rebuilds devices, keeping only owned items whose type is 15, 16 or 30. Example:
     * owned type 15, unowned type 30 and owned type 7 leave only the first in devices. If
     * getInstance returns null, no request is made and devices stays null.
     */
    private void loadDevices() {
        loadingDialog = DialogUtil.showLoadingDialog(activity);

        deviceLoader = DeviceManager.getInstance();
        if (deviceLoader != null) {
            deviceLoader.getDeviceList(new DeviceManager.DeviceListCallback() {
                @Override
                public void onResult(List<DeviceItem> items) {
                    dismissLoading();

                    // A new list replaces any earlier one, so a null or empty result gives an
                    // empty list rather than null.
                    devices = new ArrayList<>();

                    if (!CommonUtils.isEmpty(items)) {
                        for (DeviceItem item : items) {
                            if (!item.isOwned())
                                continue;
                            if (item.type() != 15 && item.type() != 16 && item.type() != 30) {
                                continue;
                            }
                            devices.add(item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Picks the automatic-add flow from devices. With no devices, the hint text vibrates. With
     * exactly one device of type 30, the accessory add starts after that device's existing
     * accessories. With exactly one device of another type, the normal add runs. With two or more,
     * the repeater list opens. Example: one type-30 device with 3 entries in passive_device calls
     * startAccessoryAdd(3).
     */
    private void onAutomaticAddClick() {
        if (!CommonUtils.isEmpty(devices)) {
            if (devices.size() == 1) {
                DeviceItem device = devices.get(0);
                if (device.type() == 30) {
                    ArrayList<AccessItem> accessories = device.passive_device;
                    // Stays 0 when the device has no accessory list.
                    int oldChannel = 0;
                    if (accessories != null)
                        oldChannel = accessories.size();
                    startAccessoryAdd(oldChannel);

                } else {
                    startNormalAdd();
                }

            } else {
                startMultiDevAdd();
            }
        } else {
            needBeamText.startAnimation(vibrateAnim);
        }
    }

    /**
     * Reuses returnStatus when this screen has one and otherwise starts a new status of kind 0.
     * Because returnStatus is the same object, setting repeaterList changes it directly.
     */
    private void startNormalAdd() {
        AddDeviceStatus status = new AddDeviceStatus(0);
        if (returnStatus != null)
            status = returnStatus;
        status.repeaterList = devices;

        startFragment(IpcCountFragment.newInstance(status), true);
    }

    /**
     * Starts adding to the single hub found.
     *
     * @param oldChannel number of accessories already attached to the hub
     */
    private void startAccessoryAdd(int oldChannel) {
        AddDeviceStatus status = new AddDeviceStatus(0);
        if (returnStatus != null)
            status = returnStatus;
        status.repeaterList = devices;
        status.oldDeviceChannel = oldChannel;

        // Uses the IpcCountFragment from the repeater package, not the one imported from steps
        // that startNormalAdd uses.
        startFragment(com.cydedex.ui.devadd.repeater.IpcCountFragment.newInstance(status), true);
    }

    /**
     * Used when two or more devices qualify. The repeater list screen gets the whole filtered list
     * to choose from, and the same returnStatus reuse applies as in startNormalAdd.
     */
    private void startMultiDevAdd() {
        AddDeviceStatus status = new AddDeviceStatus(0);
        if (returnStatus != null)
            status = returnStatus;
        status.repeaterList = devices;

        startFragment(RepeaterListFragment.newInstance(status), true);
    }

    /**
     * The qrcode package's PowerUpFragment is written out in full because the imported
     * PowerUpFragment is the ezlink one used by startEzlinkAdd.
     */
    private void startQrCodeAdd() {
        startFragment(new com.cydedex.ui.devadd.qrcode.PowerUpFragment(), true);
    }

    public void startEzlinkAdd() {
        startFragment(new PowerUpFragment(), true);
    }

    /**
     * Always builds a new status of kind 1. No returnStatus or device list is passed.
     */
    private void startSmartKitAdd() {
        startFragment(PageNavigator.newInstance(new AddDeviceStatus(1)), true);
    }

    /**
     * Shows its own dialog rather than using loadingDialog, and hands it to AccessoryScanListener
     * together with this fragment. This method keeps no reference to the dialog.
     * DeviceInfoConverter later reaches this fragment through that listener.
     */
    private void startSmartAccessoryAdd() {
        Dialog loading = DialogUtil.showLoadingDialog(activity);

        deviceLoader = DeviceManager.getInstance();
        deviceLoader.getDeviceList(new AccessoryScanListener(this, loading));
    }

    /**
     * Replaces the main items with the smart-link sub-menu. Since itemsContainer is then hidden,
     * the close button brings the items back instead of leaving the screen.
     */
    private void showSmartLinkOptions() {
        titleText.setText(R.string.title_more_adddev);

        itemsContainer.setVisibility(View.GONE);

        smartLinkContainer.startAnimation(slideInBottomAnim);
        smartLinkContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Sets both the zink and beam-add flags before opening BeamAddFragment. When returnStatus
     * exists, the flags are set on that object.
     */
    private void startBeamAdd() {
        AddDeviceStatus status = new AddDeviceStatus(0);
        if (returnStatus != null)
            status = returnStatus;
        status.isZink = true;
        status.isAddBeam = true;

        startFragment(BeamAddFragment.newInstance(status), true);
    }

    /**
     * Creates a new scanner, shows a loading dialog and registers the result callback. When
     * devices are found, the callback opens NewPlatformDevFragment with them. When the list is
     * empty, it shows a toast instead.
     */
    private void startWirelessAdd() {
        addDevScanner = new DeviceSearcher();
        final Dialog dialog = DialogUtil.showLoadingDialog(activity);

        addDevScanner.setScanCallback(new DeviceSearcher.ScanCallback() {
            @Override
            public void onResult(List<AddDevInfo> devices) {
                // Returns before touching the dialog or opening a fragment when the UI is not
                // ready.
                if (!isUiReady())
                    return;

                dialog.dismiss();

                AddDeviceStatus status = new AddDeviceStatus(0);
                // Every result from this scan is flagged as a new-platform device, and
                // returnStatus is not reused.
                status.is_new_platform_dev = true;

                if (CommonUtils.isEmpty(devices)) {
                    ToastUtil.showToast("No devices found,try again!");
                } else {
                    // The cast requires the scanner to deliver an ArrayList. Any other List type
                    // throws ClassCastException here.
                    startFragment(NewPlatformDevFragment.newInstance(status, (ArrayList<AddDevInfo>) devices), true);
                }
            }
        });
    }

    /**
     * Sets the status-bar style only for the white theme. It hides the base title bar because this
     * layout has its own title, then starts the device fetch.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (AppConfig.IS_USE_WHITE_THEME) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(false, 0.2f)
                    .init();
        }

        setTitleBarVisible(false);
        titleText.setText(R.string.title_more_adddev);
        loadDevices();
    }

    /**
     * Every clickable view shares this fragment as its listener, so onClick tells them apart by
     * view id. The animations must be loaded before the final showMoreItems call, which plays
     * three of them.
     */
    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleContainer = findViewById(R.id.title_container);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        itemsContainer = findViewById(R.id.container_items);
        zinkItem = findViewById(R.id.item_zink);

        automaticItem = findViewById(R.id.item_automatic);
        automaticNewItem = findViewById(R.id.item_automatic_new);
        qrCodeItem = findViewById(R.id.item_qr_code);
        smartLinkItem = findViewById(R.id.item_smart_link);

        smartLinkContainer = findViewById(R.id.container_smart_link);
        wirelessItem = findViewById(R.id.item_smart_link_wireless_device);
        smartKitsItem = findViewById(R.id.item_smart_link_smart_kits);
        accessoriesItem = findViewById(R.id.item_smart_link_accessories);

        ezlinkItem = findViewById(R.id.item_ezlink);

        footerContainer = findViewById(R.id.container_adddev_footer);
        needBeamText = (TextView) findViewById(R.id.tv_need_beam_to_connect);
        addBeamText = (TextView) findViewById(R.id.tv_add_beam);

        smartHomeContainer = findViewById(R.id.container_smart_home);
        smartHomeBeamItem = findViewById(R.id.item_smart_home_beam);

        closeButton.setOnClickListener(this);
        zinkItem.setOnClickListener(this);
        automaticItem.setOnClickListener(this);
        automaticNewItem.setOnClickListener(this);
        qrCodeItem.setOnClickListener(this);
        smartLinkItem.setOnClickListener(this);
        wirelessItem.setOnClickListener(this);
        smartKitsItem.setOnClickListener(this);
        accessoriesItem.setOnClickListener(this);
        ezlinkItem.setOnClickListener(this);
        addBeamText.setOnClickListener(this);
        smartHomeBeamItem.setOnClickListener(this);

        slideInTopAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_top);
        slideOutTopAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_top);
        slideInBottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        slideOutBottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
        vibrateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_vibration);
        fadeInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);

        showMoreItems();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Inflated with no parent, so the root element's layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.devadd_fragment_add_device, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Repeats the scanner shutdown done in onDestroyView. The null check makes a second pass do
     * nothing.
     */
    @Override
    public void onDestroy() {
        if (addDevScanner != null) {
            addDevScanner.stopScan();
            addDevScanner = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (addDevScanner != null) {
            addDevScanner.stopScan();
            addDevScanner = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_zink:
                startFragment(new KeepFirstFragment(), true);
                break;
            case R.id.btn_close:
                // Close works as back only when the main list is showing. From the smart-link
                // sub-menu it restores the main list instead.
                if (itemsContainer.getVisibility() == View.VISIBLE)
                    onBackPressed();
                else
                    showMoreItems();
                break;
            case R.id.item_automatic:
                startFragment(new AddCubeOneFragment(), true);
                break;
            case R.id.item_automatic_new:
                onAutomaticAddClick();
                break;
            case R.id.item_qr_code:
                startQrCodeAdd();
                break;

            case R.id.item_ezlink:
                startEzlinkAdd();
                break;

            case R.id.item_smart_link:
                showSmartLinkOptions();
                break;

            // Wireless and smart-kit adds require Wi-Fi to be switched on. Otherwise they show the
            // prompt to switch it on.
            case R.id.item_smart_link_wireless_device:
                if (!CommonUtils.isWifiEnabled(activity))
                    showWifiSwitchTip(true);
                else
                    startWirelessAdd();
                break;

            case R.id.item_smart_link_smart_kits:
                if (!CommonUtils.isWifiEnabled(activity))
                    showWifiSwitchTip(true);
                else
                    startSmartKitAdd();
                break;

            // The accessory add does no Wi-Fi check. It only fetches the device list.
            case R.id.item_smart_link_accessories:
                startSmartAccessoryAdd();
                break;

            // Requires an actual Wi-Fi connection, which is stricter than the enabled check above,
            // then runs the same scan as the wireless option.
            case R.id.tv_add_beam:
                if (!CommonUtils.isWifiConnected(getContext()))
                    ToastUtil.showToast(R.string.wifi_not_connect);
                else
                    startWirelessAdd();
                break;

            case R.id.item_smart_home_beam:
                startBeamAdd();
                break;
        }
    }

}
