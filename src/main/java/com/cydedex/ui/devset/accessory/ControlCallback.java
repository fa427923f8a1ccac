/*
 * Once DeviceManager hands back the device, this sends the stored controller_event value through
 * setAccessoryControl and passes the outcome to ControlResultCallback; a null device sends
 * nothing.
 */
package com.cydedex.ui.devset.accessory;

import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;

class ControlCallback implements DeviceManager.DeviceItemCallback {
    final CustomButtonFragment owner;
    final int controlValue;

    ControlCallback(CustomButtonFragment owner, int value) {
        this.owner = owner;
        controlValue = value;
    }

    @Override
    public void onResult(DeviceItem item) {
        if (item != null) {
            DeviceApi.setAccessoryControl(item, owner.buildControlJson(owner.accessItem, controlValue),
                    new ControlResultCallback(this));
        }
    }
}
