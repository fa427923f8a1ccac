/*
 * Shows the power-up step of adding a device by QR code, and it branches two ways. The next button
 * needs a Wi-Fi connection and the permission checked by PermissionUtil, then opens
 * TurnOffSilentFragment with a new AddDeviceStatus. If the permission is missing, it is requested
 * with code 1, and onRequestPermissionsResult resumes the same step once every result is granted.
 * The add-beam button instead builds a DeviceSearcher whose callback opens NewPlatformDevFragment
 * with the devices found.
 */
package com.cydedex.ui.devadd.qrcode;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.PermissionUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.NewPlatformDevFragment;

import java.util.ArrayList;
import java.util.List;

public class PowerUpFragment extends AddDeviceFragment2 implements View.OnClickListener {

    private View nextButton;
    private TextView addBeamButton;

    private LinearLayout footer;

    public PowerUpFragment() {
        super();
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_home_add_device);
        nextButton = findViewById(R.id.tv_next);
        nextButton.setOnClickListener(this);
        addBeamButton = (TextView) findViewById(R.id.tv_add_beam);
        addBeamButton.setOnClickListener(this);

        footer = (LinearLayout) findViewById(R.id.container_adddev_footer);
        // INVISIBLE rather than GONE hides the footer but keeps its space in the layout.
        footer.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_power_up, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_next) {
            if (CommonUtils.isWifiConnected(activity)) {
                // Returning here leaves the move forward to onRequestPermissionsResult, so
                // showTurnOffSilent is not reached twice for one tap.
                if (!PermissionUtil.hasPermission(activity)) {
                    PermissionUtil.requestPermission(PowerUpFragment.this, 1);
                    return;
                }
                showTurnOffSilent();
            } else {
                DialogUtil.showMessageDialog(activity, R.string.dlg_txt_connect_to_wireless_network,  R.string.ok, null);
            }
        } else if (v.getId() == R.id.tv_add_beam) {
            //add beam
            searchDevices();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the requestPermission call in onClick. One denied entry is enough to
        // block the step. An empty result array leaves hasP true, and the step proceeds.
        if (requestCode == 1) {
            boolean hasP = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasP = false;
                }
            }
            if (hasP) {
                showTurnOffSilent();
            }
        }
    }

    private void showTurnOffSilent() {
        // An is_support_5G of 0 makes WifiSsidFragment show its two 5G warnings, because it hides
        // them only for the value 1.
        AddDeviceStatus o = new AddDeviceStatus(4);
        o.add_mode = 1;
        o.is_support_5G = 0;
        o.product_url = "";
        startFragment(TurnOffSilentFragment.newInstance(o), true);
    }

    protected DeviceSearcher deviceSearcher = null;

    private void searchDevices() {
        // Each tap replaces the previous searcher held in this field.
        deviceSearcher = new DeviceSearcher();
        final Dialog dialog = DialogUtil.showLoadingDialog(activity);
        deviceSearcher.setScanCallback(new DeviceSearcher.ScanCallback() {
            @Override
            public void onResult(List<AddDevInfo> list) {
                // A result that arrives while the UI isn't ready is dropped before the dialog is
                // touched or a fragment is started.
                if (!isUiReady()) return;
                dialog.dismiss();
                AddDeviceStatus status = new AddDeviceStatus(0);
                status.is_new_platform_dev = true;
                // An empty or missing list only shows a toast. Otherwise the list is cast to
                // ArrayList for NewPlatformDevFragment, so the callback must hand over an
                // ArrayList or the cast throws.
                if (CommonUtils.isEmpty(list)) {
                    ToastUtil.showToast("No devices found,try again!");
                } else {
                    startFragment(NewPlatformDevFragment.newInstance(status, (ArrayList<AddDevInfo>) list), true);
                }
            }
        });
    }
}
