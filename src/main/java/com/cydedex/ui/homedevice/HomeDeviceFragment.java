package com.cydedex.ui.homedevice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The user's devices at home: the main screen's first tab. The home job lists them here.
 */
public class HomeDeviceFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_home_device);
    }
}
