package com.cydedex.ui.devadd;

import java.util.ArrayList;

import com.cydedex.data.device.AddDevInfo;

/**
 * The devices found with a hub (status.devId): the hub heads the list that is added.
 */
public class DeviceConfirmFragment extends DeviceListFragment {

    public static DeviceConfirmFragment newInstance(AddDeviceStatus status, ArrayList<AddDevInfo> devices) {
        ArrayList<AddDevInfo> all = new ArrayList<>();
        all.add(new AddDevInfo(status.devId, status.devType, status.hub_dev_pic_url));
        all.addAll(devices);
        return withArguments(new DeviceConfirmFragment(), status, all);
    }
}
