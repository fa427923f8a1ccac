/*
 * Shows a settings screen for the single device passed in the arguments under "device_item", fills
 * in its name and ID, and lets the user rename it. The toolbar's right action reads the trimmed
 * text and sends it through DeviceApi.setDeviceName. A successful reply closes the screen, and a
 * failed one shows a toast and keeps the screen open so the user can retry. The device is read in
 * createView, and initViews reads it, so createView must run first.
 */
package com.cydedex.ui.devset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.ToolbarFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.api.DeviceApi;
import com.cydedex.support.widget.InputEditTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactSensorSettingFragment extends ToolbarFragment {

    private DeviceItem deviceItem;
    private List<DeviceItem> deviceList = new ArrayList<>();
    private InputEditTextView nameEditView;

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // Must be set here, before initViews reads the name and physical ID from it.
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        return inflater.inflate(R.layout.devicesetting_contact_sensor, null);
    }

    @Override
    protected void onLeftClicked() {
        finish();
    }

    @Override
    protected void onRightClicked() {
        String newName = nameEditView.getEditText().getText().toString().trim();
        // Input that is empty or only whitespace sends no request and leaves the screen open.
        if (!TextUtils.isEmpty(newName)) {
            renameDevice(newName);
        }
    }

    private void renameDevice(String name) {
        // The request is keyed by the device's gid and physical_id together with the new name.
        DeviceApi.setDeviceName(deviceItem.gid, deviceItem.physical_id, name,
                new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int i, JSONObject jsonObject) {
                        // Only a success code closes the screen.
                        if (ResultCodes.isSuccess(i)) {
                            Toast.makeText(getContext(), "set name success", Toast.LENGTH_SHORT).show();

                            finish();
                        } else {
                            Toast.makeText(getContext(), "set name fail", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("Contact Sensor");
        setTitle("Device Settings");
        nameEditView = (InputEditTextView) findViewById(R.id.edit_new_name);
        // The field starts with the current name, so saving it unchanged still sends a request.
        nameEditView.setText(deviceItem.device_name);
        ((TextView) findViewById(R.id.tv_did)).setText("Device ID:" + deviceItem.physical_id);
    }

}
