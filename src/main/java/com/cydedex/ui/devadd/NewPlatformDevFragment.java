package com.cydedex.ui.devadd;

import java.util.ArrayList;

import com.cydedex.data.device.AddDevInfo;

/**
 * The new-platform devices a LAN search found, to add to the account.
 */
public class NewPlatformDevFragment extends DeviceListFragment {

    public static NewPlatformDevFragment newInstance(AddDeviceStatus status, ArrayList<AddDevInfo> devices) {
        return withArguments(new NewPlatformDevFragment(), status, devices);
    }
}
