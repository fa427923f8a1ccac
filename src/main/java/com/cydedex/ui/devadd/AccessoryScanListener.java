package com.cydedex.ui.devadd;

import android.app.Dialog;

import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the user's devices for an accessory add: closes the waiting spinner and has the hubs among
 * them turned into devices to add to (DeviceInfoConverter, off the main thread).
 */
class AccessoryScanListener implements DeviceManager.DeviceListCallback {
    final AddDeviceFragment2 fragment;
    private final Dialog loading;

    AccessoryScanListener(AddDeviceFragment2 fragment, Dialog loading) {
        this.fragment = fragment;
        this.loading = loading;
    }

    @Override
    public void onResult(List<DeviceItem> devices) {
        loading.dismiss();
        AddDeviceFragment2.AddDeviceStatus status = new AddDeviceFragment2.AddDeviceStatus(
                AddDeviceFragment2.AddDeviceStatus.ADD_TYPE_ACCESSORY);
        new Thread(new DeviceInfoConverter(this, devices, new ArrayList<AddDevInfo>(), status)).start();
    }
}
