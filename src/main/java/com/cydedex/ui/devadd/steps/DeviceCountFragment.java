package com.cydedex.ui.devadd.steps;

/**
 * How many wireless cameras are to join the hub picked from the list (status.repeaterList).
 */
public class DeviceCountFragment extends IpcCountFragment {

    public static DeviceCountFragment newInstance(AddDeviceStatus status) {
        return withStatus(new DeviceCountFragment(), status);
    }
}
