package com.cydedex.ui.devset;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.ToolbarFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.widget.InputEditTextView;

import org.json.JSONObject;

/**
 * The factory puts the device under "device_item", the key createView reads.
 */
public class SmartSwitchNameFragment extends ToolbarFragment {
    private DeviceItem device;
    private InputEditTextView nameInput;

    /**
     * Builds the fragment with the device stored as a serializable argument, so createView can
     * read it back.
     */
    public static SmartSwitchNameFragment newInstance(DeviceItem device) {
        SmartSwitchNameFragment fragment = new SmartSwitchNameFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", device);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        device = (DeviceItem) serializeFromArguments("device_item");
        return inflater.inflate(R.layout.devicesetting_samrt_switch_name, null);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("Device Settings");
        nameInput = (InputEditTextView) findViewById(R.id.edit_new_name);
        nameInput.setText(device.device_name);
        TextView tvDid = (TextView) findViewById(R.id.tv_did);
        tvDid.setText("Device ID:" + device.physical_id);
    }

    @Override
    protected void onRightClicked() {
        // Surrounding whitespace is trimmed, and an empty result sends nothing; for example "
        // Lamp " is sent as "Lamp".
        String name = nameInput.getEditText().getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            setDeviceName(name);
        }
    }

    private void setDeviceName(String name) {
        // The request is keyed by the device's gid and physical_id. The screen closes only when
        // ResultCodes.isSuccess accepts the returned code; otherwise a failure toast appears and
        // the typed name stays in the field.
        DeviceApi.setDeviceName(device.gid, device.physical_id, name, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int retCode, JSONObject retJson) {
                if (ResultCodes.isSuccess(retCode)) {
                    Toast.makeText(getContext(), "set name success", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getContext(), "set name fail", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onLeftClicked() {
        finish();
    }
}
