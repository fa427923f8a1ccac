package com.cydedex.ui.devadd.wifi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * First page of the Beam / Zink flow: the user joins the phone to the camera's own access point
 * (ZMD_SAP...); Next then goes to the Wi-Fi input, which talks to the camera there. The flow's
 * later pages are built the same way: a layout, and one button whose click {@link #onButton()} takes.
 */
public class BeamAddFragment extends AddDeviceFragment2 {

    private final int layout;
    private final int button;

    public BeamAddFragment() {
        this(R.layout.devadd_fragment_beam_add, R.id.btn_next);
    }

    protected BeamAddFragment(int layout, int button) {
        this.layout = layout;
        this.button = button;
    }

    public static BeamAddFragment newInstance(AddDeviceStatus status) {
        return withStatus(new BeamAddFragment(), status);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(layout, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_zink_connection);
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton();
            }
        });
    }

    protected void onButton() {
        if (checkBeforeSubmit()) startFragment(AutoWifiInputFragment.newInstance(returnStatus), true);
    }
}
