/*
 * Shows the devices-added page that ends the add flow, and its Done view finishes the hosting
 * activity. Subclasses can swap the layout or the click handling.
 */
package com.cydedex.ui.devadd.qrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * Tells that the devices are added; Done ends the add flow.
 */
public class DeviceAddedFragment extends AddDeviceFragment2 implements View.OnClickListener {

    public static DeviceAddedFragment newInstance(AddDeviceStatus status) {
        return withStatus(new DeviceAddedFragment(), status);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_device_added, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_home_add_device);
        // The fragment is its own click listener, so a subclass that overrides onClick changes
        // what Done does.
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishActivity();
    }
}
