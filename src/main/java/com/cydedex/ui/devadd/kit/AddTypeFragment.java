/*
 * Fragment in the add-device flow that offers two kit setups, wireless and wired, and tracks which
 * have been chosen in returnStatus.kit_type_bit: 0x01 for wireless, 0x02 for wired. Choosing an
 * option sets its bit and pushes the next setup fragment with the same status. initViews and
 * onPrepareOptionsMenu read the bits to mark options as installed and to show the done action.
 * Done turns the activity's excluded-device map into DeviceItems and returns them. It may then
 * open the cloud subscription screen for their keys, and finally starts polling the devices being
 * added.
 */
package com.cydedex.ui.devadd.kit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceActivity;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.lan.ConnectPhoneTipFragment;
import com.cydedex.ui.devadd.qrcode.TurnOffSilentFragment;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddTypeFragment extends AddDeviceFragment2 implements View.OnClickListener {

    private View wirelessItem, wiredItem;
    private ImageView wirelessIcon, wiredIcon;
    private TextView wirelessText, wiredText;

    /**
     * Builds one DeviceItem per entry of the activity's excluded-device map, passing the key and
     * the entry's devType and copying its model and channel count; the order follows HashMap
     * iteration, which is unspecified.
     */
    private List<DeviceItem> getDeviceItems() {
        Logger.trace();
        HashMap<String, AddDevInfo> map = ((AddDeviceActivity) getActivity()).getExcludedDevices();
        List<DeviceItem> list = new ArrayList<>();
        DeviceItem item;
        for (String k : map.keySet()) {
            AddDevInfo d = map.get(k);
            item = new DeviceItem(k, d.devType);
            item.device_model = d.devModel;
            item.device_channel = d.channel_count;
            list.add(item);
        }
        return list;
    }

    /**
     * The status travels in the arguments bundle under status_info, so it must be Serializable and
     * is kept when the fragment is re-created.
     */
    public static AddTypeFragment newInstance(AddDeviceStatus status) {
        AddTypeFragment fragment = new AddTypeFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_kit_select_add_type, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_home_add_device);
        wirelessItem = findViewById(R.id.item_wireless_device);
        wirelessIcon = (ImageView) findViewById(R.id.iv_wireless_device);
        wirelessText = (TextView) findViewById(R.id.tv_wireless_device);
        wiredItem = findViewById(R.id.item_wired_device);
        wiredIcon = (ImageView) findViewById(R.id.iv_wired_device);
        wiredText = (TextView) findViewById(R.id.tv_wired_device);
        wirelessItem.setOnClickListener(this);
        wiredItem.setOnClickListener(this);

        // Example: kit_type_bit 3 sets both bits, so both rows show the installed icon and text; 0
        // leaves the layout's defaults.
        boolean wirelessSet = (returnStatus.kit_type_bit & 0x01) != 0;
        boolean wiredSet = (returnStatus.kit_type_bit & 0x02) != 0;

        if (wirelessSet) {
            wirelessIcon.setImageResource(R.drawable.icon_adddev_type_kit_installed);
            wirelessText.setText(R.string.txt_adddev_type_kit_select_add_type_wireless_installed);
            wirelessText.setCompoundDrawables(null, null, null, null);
        }
        if (wiredSet) {
            wiredIcon.setImageResource(R.drawable.icon_adddev_type_kit_installed);
            wiredText.setText(R.string.txt_adddev_type_kit_select_add_type_wired_installed);
            wiredText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_wired_device:
                openWiredAdd();
                break;
            case R.id.item_wireless_device:
                openWirelessAdd();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's menu callbacks are not called and the done item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 15 is matched again in onOptionsItemSelected and onPrepareOptionsMenu.
        menu.add(Menu.NONE, 15, 0, getString(R.string.done)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Order: messages are cleared, the device list is returned, the cloud subscription
            // screen may open, then the activity polls the devices being added.
            case 15:
                ((AddDeviceActivity) getActivity()).clearMessages();
                returnAddedDevices(getDeviceItems());
                if (hasNonKitDevice()) {
                    openDeviceList();
                }
                ((AddDeviceActivity) getActivity()).pollAddingDevices();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Done stays hidden until at least one kit option has been chosen: kit_type_bit 0 hides
        // it, while 1, 2 or 3 shows it.
        boolean wirelessSet = (returnStatus.kit_type_bit & 0x01) != 0;
        boolean wiredSet = (returnStatus.kit_type_bit & 0x02) != 0;
        menu.findItem(15).setVisible(wirelessSet || wiredSet);
    }

    private void openDeviceList() {
        // Keys are joined with dashes: keys a and b give a-b-, and the trailing dash is then
        // dropped to give a-b; an empty or null map builds nothing and no screen opens.
        StringBuilder extraIds = new StringBuilder();
        HashMap<String, AddDevInfo> map = ((AddDeviceActivity) getActivity()).getExcludedDevices();
        if (map != null) {
            for (String k : map.keySet()) {
                extraIds.append(k).append("-");
            }
        }
        if (extraIds.length() > 0) {
            extraIds.deleteCharAt(extraIds.length() - 1);
            CloudSubscribeNavigator.openCloudSubscribe(getContext(), extraIds.toString());
        }
    }

    private void openWiredAdd() {
        // OR-ing sets the wired bit without clearing the wireless one, so both choices accumulate
        // in the shared status passed on.
        returnStatus.kit_type_bit |= 0x02;
        startFragment(ConnectPhoneTipFragment.newInstance(returnStatus), true);
    }

    private void openWirelessAdd() {
        returnStatus.kit_type_bit |= 0x01;
        startFragment(TurnOffSilentFragment.newInstance(returnStatus), true);
    }

    // true when the list is empty or holds a device whose type is not 30, 15 or 16
    private boolean hasNonKitDevice() {
        // Example: types 30 and 15 return false; types 30 and 7 return true at 7; an empty map
        // also returns true, but openDeviceList then finds no keys and opens nothing.
        List<DeviceItem> list = getDeviceItems();
        if (!CommonUtils.isEmpty(list)) {
            for (DeviceItem item : list) {
                switch (item.type()) {
                    case 30:
                    case 15:
                    case 16:
                        break;
                    default:
                        return true;
                }
            }
            return false;
        }
        return true;
    }
}
