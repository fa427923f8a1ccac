package com.cydedex.ui.devset;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.cydedex.data.device.DeviceItem;

/**
 * Makes a device's settings pages.
 */
public class SettingsFragmentFactory {

    /**
     * The device's general settings page (DeviceGeneralFragment), made by name as StandardActivity
     * makes its pages, with the device under "device_item".
     */
    public static Fragment createGeneralFragment(DeviceItem item) {
        Fragment page = new FragmentFactory().instantiate(SettingsFragmentFactory.class.getClassLoader(),
                "com.cydedex.ui.devset.DeviceGeneralFragment");
        Bundle args = new Bundle();
        args.putSerializable("device_item", item);
        page.setArguments(args);
        return page;
    }
}
