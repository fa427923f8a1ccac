package com.cydedex.ui.devadd.steps;

import android.os.Bundle;

/**
 * How many wireless cameras are to join the hub picked from the list (status.repeaterList).
 */
public class DeviceCountFragment extends IpcCountFragment {

    public static DeviceCountFragment newInstance(AddDeviceStatus status) {
        DeviceCountFragment fragment = new DeviceCountFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        fragment.setArguments(args);
        return fragment;
    }
}
