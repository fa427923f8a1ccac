/*
 * Turns each DeviceItem in devices into a hub AddDevInfo and appends the non-null results to
 * infos. It then posts a ResultDispatcher through the listener's fragment so the outcome is
 * handled on the UI thread. The dispatcher reads the same infos list and status object.
 */
package com.cydedex.ui.devadd;

import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.DeviceItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DeviceInfoConverter implements Runnable {
    final AccessoryScanListener scanListener;
    final List devices;
    final ArrayList infos;
    final AddDeviceFragment2.AddDeviceStatus status;

    DeviceInfoConverter(AccessoryScanListener listener, List list, ArrayList list2, AddDeviceFragment2.AddDeviceStatus status) {
        this.scanListener = listener;
        this.devices = list;
        this.infos = list2;
        this.status = status;
    }

    public void run() {
        Iterator iterator = this.devices.iterator();
        while (iterator.hasNext()) {
            // The lists are raw-typed, so every element of devices must be a DeviceItem or this
            // cast throws.
            AddDevInfo build = AddDevInfo.createHubDevInfoFromDeviceItem((DeviceItem) iterator.next());
            if (build != null) {
                this.infos.add(build);
            }
        }
        this.scanListener.fragment.runOnUi(new ResultDispatcher(this));
    }
}
