/*
 * Shows the turn-off-silent step and forwards returnStatus to WifiSsidFragment when next is tapped
 * while Wi-Fi is connected. Otherwise it shows a dialog asking the user to connect to a wireless
 * network.
 */
package com.cydedex.ui.devadd.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

public class TurnOffSilentFragment extends AddDeviceFragment2 implements View.OnClickListener {

    private View nextButton;

    public TurnOffSilentFragment() {
    }

    public static TurnOffSilentFragment newInstance(AddDeviceStatus status) {
        TurnOffSilentFragment fragment = new TurnOffSilentFragment();
        Bundle bundle = new Bundle();
        // Stores the status under the same "status_info" key that every newInstance in this
        // package uses.
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_home_add_device);
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_turn_off_silent, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            // Wi-Fi is checked again here because the connection may have dropped since the
            // power-up step passed its own check.
            if (CommonUtils.isWifiConnected(activity)) {
                startFragment(WifiSsidFragment.newInstance(returnStatus), true);
            } else {
                DialogUtil.showMessageDialog(activity, R.string.dlg_txt_connect_to_wireless_network,  R.string.ok, null);
            }
        }
    }


}
