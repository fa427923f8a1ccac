package com.cydedex.ui.devset.shared;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.devset.SettingFragmentK;

/**
 * The settings page of a device shared with the user: its name and an entry to its general page
 * (where the user can leave the share), opened with no hub type.
 */
public class SharedDeviceSettingFragment extends SettingFragmentK {

    @Override
    protected int generalPageHubType(DeviceItem device) {
        return -1;
    }
}
