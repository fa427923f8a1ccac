package com.cydedex.ui.devadd.kit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.qrcode.DeviceAddedFragment;

/**
 * The last step of a kit flow: the kit's devices are added. Done goes back to the kit's type page,
 * which then shows that kit as installed.
 */
public class KitSetupFragment extends DeviceAddedFragment {

    public static KitSetupFragment newInstance(AddDeviceStatus status) {
        return withStatus(new KitSetupFragment(), status);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_kit_setup, null);
    }

    @Override
    public void onClick(View v) {
        getParentFragmentManager().popBackStack(AddTypeFragment.class.getName(), 0);
    }
}
