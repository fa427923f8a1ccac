package com.cydedex.ui.devset.shared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.ui.devset.DeviceGeneralFragment;

/**
 * The settings page of a device shared with the user: its name and an entry to its general page (where the user can leave the share).
 */
public class SharedDeviceSettingFragment extends BaseFragment {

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
                startFragment(DeviceGeneralFragment.newInstance(deviceItem, false, -1));
            }
        });
    }
}
