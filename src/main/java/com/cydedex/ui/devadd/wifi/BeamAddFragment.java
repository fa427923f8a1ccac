package com.cydedex.ui.devadd.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * First page of the Beam / Zink flow: the user joins the phone to the camera's own access point
 * (ZMD_SAP...); Next then goes to the Wi-Fi input, which talks to the camera there.
 */
public class BeamAddFragment extends AddDeviceFragment2 {

    public static BeamAddFragment newInstance(AddDeviceStatus status) {
        BeamAddFragment fragment = new BeamAddFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_beam_add, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_zink_connection);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBeforeSubmit()) startFragment(AutoWifiInputFragment.newInstance(returnStatus), true);
            }
        });
    }
}
