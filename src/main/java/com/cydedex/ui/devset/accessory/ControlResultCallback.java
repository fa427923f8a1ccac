/*
 * When a control call succeeds, this stores the sent value in the shared accessItem and flips the
 * emergency switch, so the screen changes only once the device has accepted the change.
 */
package com.cydedex.ui.devset.accessory;

import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.ResultCodes;

class ControlResultCallback implements DeviceCallbacks.ResultListener {

    final ControlCallback callback;

    ControlResultCallback(ControlCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onResult(int result) {
        if (ResultCodes.isSuccess(result)) {
            callback.owner.accessItem.controller_event = callback.controlValue;
            callback.owner.toggleCheckState();
        } else {
            ResultCodes.getErrorMessage(result);
        }
    }
}
