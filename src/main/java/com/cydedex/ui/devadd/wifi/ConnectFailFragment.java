package com.cydedex.ui.devadd.wifi;

import com.cydedex.R;

/**
 * The camera did not take the Wi-Fi settings; Try again goes back to the Wi-Fi input.
 */
public class ConnectFailFragment extends BeamAddFragment {

    public ConnectFailFragment() {
        super(R.layout.devadd_fragment_connect_fail, R.id.btn_retry);
    }

    public static ConnectFailFragment newInstance(AddDeviceStatus status) {
        return withStatus(new ConnectFailFragment(), status);
    }

    @Override
    protected void onButton() {
        finish();
    }
}
