package com.cydedex.ui.devset;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;

/**
 * The settings page of a hub accessory (type 302) that has only general settings: its name and an
 * entry to its general page.
 */
public class SettingFragmentK extends BaseFragment {

    private DeviceItem deviceItem;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_device_plain, container, false);
    }

    @Override
    protected void initViews() {
        deviceItem = serializeFromArguments("device_item");
        setTitle(R.string.txt_device_set);
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceItem.getDeviceName());
        findViewById(R.id.btn_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(DeviceGeneralFragment.newInstance(deviceItem, false, generalPageHubType(deviceItem)));
            }
        });
    }

    /** The hub type the general page is opened with: the accessory's hub's. */
    protected int generalPageHubType(DeviceItem device) {
        return device.hub_type;
    }
}
