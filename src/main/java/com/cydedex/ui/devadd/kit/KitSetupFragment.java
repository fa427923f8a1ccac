package com.cydedex.ui.devadd.kit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * The last step of a kit flow: the kit's devices are added. Done goes back to the kit's type page,
 * which then shows that kit as installed.
 */
public class KitSetupFragment extends AddDeviceFragment2 implements View.OnClickListener {

    public static KitSetupFragment newInstance(AddDeviceStatus status) {
        KitSetupFragment fragment = new KitSetupFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_kit_setup, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_home_add_device);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        getParentFragmentManager().popBackStack(AddTypeFragment.class.getName(), 0);
    }
}
