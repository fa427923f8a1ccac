/*
 * Reads the hub and the lamp from the intent, shows the lamp's name, and sets the switch from
 * use_on == 1. Each toggle sends a one-entry JSON array through DeviceApi.setChannelParams for the
 * hub. On success the lamp object's use_on is updated. On failure the switch is put back without
 * sending again, and the error is shown.
 */
package com.cydedex.ui.sensor.ceilinglamp;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A ceiling lamp on a hub ("device_item" the hub, "extra_access_item" the lamp): its switch turns
 * the lamp on or off through the hub's channel settings.
 */
public class CeilingLampActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_switch);
        final DeviceItem hub = (DeviceItem) getIntent().getSerializableExtra("device_item");
        final AccessItem lamp = (AccessItem) getIntent().getSerializableExtra("extra_access_item");
        setTitle(lamp.device_name);
        ((TextView) findViewById(R.id.tv_device_name)).setText(lamp.device_name);
        final Switch power = findViewById(R.id.sw_device);
        // The switch is set before the listener is attached, so the starting state sends no
        // request.
        power.setChecked(lamp.use_on == 1);
        power.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean on) {
                // The listener keeps itself here so it can be attached again after the rollback.
                final CompoundButton.OnCheckedChangeListener self = this;
                JSONArray change = new JSONArray();
                try {
                    // For turning on, the body is [{"physical_id":…,"channel_id":…,"use_on":1}].
                    change.put(new JSONObject().put("physical_id", lamp.physical_id)
                            .put("channel_id", lamp.channel_id).put("use_on", on ? 1 : 0));
                } catch (JSONException e) {
                    // A JSON failure while building the body is rethrown as an unchecked exception
                    // instead of sending a partial request.
                    throw new IllegalStateException(e);
                }
                DeviceApi.setChannelParams(hub, change.toString(), new DeviceCallbacks.ResultListener() {
                    @Override
                    public void onResult(int result) {
                        if (ResultCodes.isSuccess(result)) {
                            // Only the in-memory lamp object is updated, which keeps it in step
                            // with the switch.
                            lamp.use_on = on ? 1 : 0;
                        } else {
                            // The listener is detached while the switch is reverted, so
                            // setChecked(!on) does not send a second request.
                            button.setOnCheckedChangeListener(null);
                            button.setChecked(!on);
                            button.setOnCheckedChangeListener(self);
                            ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                        }
                    }
                });
            }
        });
    }
}
