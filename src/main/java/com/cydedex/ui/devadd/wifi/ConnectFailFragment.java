package com.cydedex.ui.devadd.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * The camera did not take the Wi-Fi settings; Try again goes back to the Wi-Fi input.
 */
public class ConnectFailFragment extends AddDeviceFragment2 {

    public static ConnectFailFragment newInstance(AddDeviceStatus status) {
        ConnectFailFragment fragment = new ConnectFailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_connect_fail, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_zink_connection);
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
