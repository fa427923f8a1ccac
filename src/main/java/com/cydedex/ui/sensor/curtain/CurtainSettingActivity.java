/*
 * Shows the device id as its name. Each change of the switch sends 1 or 0 through
 * DeviceApi.setDeviceParam for the id and type from the intent. A failure is only reported by a
 * toast; the switch is not reverted.
 */
package com.cydedex.ui.sensor.curtain;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

/**
 * A curtain ("extra_device_id", "extra_device_type"): its switch opens (1) or closes (0) it, the
 * device's setting "curtain_open".
 */
public class CurtainSettingActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_switch);
        final String deviceId = getStringFromExtra("extra_device_id");
        // The type is 0 when the extra is absent.
        final int type = getIntFromExtra("extra_device_type", 0);
        ((TextView) findViewById(R.id.tv_device_name)).setText(deviceId);
        ((Switch) findViewById(R.id.sw_device)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean open) {
                // The switch starts from the layout's own state, since the current curtain state
                // is never read, and every change sends a request.
                DeviceApi.setDeviceParam(deviceId, type, "curtain_open", open ? 1 : 0, new DeviceCallbacks.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (!ResultCodes.isSuccess(result)) ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                    }
                });
            }
        });
    }
}
