package com.cydedex.ui.devset;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * A device's settings; an urgent alarm opens it with "extra_urgent_time" and "extra_alarm_info". The device settings job fills it.
 */
public class DeviceSettingsFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_device_settings);
    }
}
