/*
 * Shows one emergency switch for an accessory and changes the accessory's controller_event on the
 * device. A tap computes the opposite of the switch's current state and looks the device up by
 * deviceId through DeviceManager. ControlCallback then sends the value, and ControlResultCallback
 * stores it in accessItem and flips the switch only after the device accepts it. accessItem,
 * buildControlJson and toggleCheckState are package-level so those callbacks can reach them.
 */
package com.cydedex.ui.devset.accessory;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.manager.DeviceManager;
import com.cydedex.support.widget.itemview.TextTextItemView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomButtonFragment extends BaseFragment implements View.OnClickListener {

    private TextTextItemView emergencyItem;

    private String deviceId;
    AccessItem accessItem;

    public static CustomButtonFragment newInstance(String deviceId, AccessItem accessItem) {
        CustomButtonFragment f = new CustomButtonFragment();
        Bundle args = new Bundle();
        args.putString("extra_device_id", deviceId);
        args.putSerializable("extra_accessory_item", accessItem);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns a one-element array such as [{"physical_id":id,"controller_event":1}]; if building
     * it throws, the exception is printed and the array comes back empty.
     */
    final String buildControlJson(AccessItem accItem, int value) {
        JSONObject object = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            object.put("physical_id", accItem.physical_id);
            object.put("controller_event", value);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    final void toggleCheckState() {
        if (emergencyItem.getCheckStatus()) {
            emergencyItem.setSelect(false);
        } else {
            emergencyItem.setSelect(true);
        }
    }

    private void toggleEmergency() {
        int value = 0;
        // Sends 1 when the switch is off and 0 when it is on. The switch is not touched here, so
        // it changes only if the device call succeeds, and not at all when DeviceManager returns
        // null.
        if (!emergencyItem.getCheckStatus()) {
            value = 1;
        }

        DeviceManager deviceManager = DeviceManager.getInstance();
        if (deviceManager != null) {
            deviceManager.getDeviceById(deviceId, new ControlCallback(this, value));
        }

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        setTitle(R.string.custom_button_title);

        emergencyItem = findViewById(R.id.ittv_itemview_emergency);
        // Needs accessItem from onCreate; a controller_event of 1 starts the switch checked.
        emergencyItem.setSelect(accessItem.controller_event == 1);

        emergencyItem.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_remote_custom_button, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ittv_itemview_emergency:
                toggleEmergency();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceId = stringFromArguments("extra_device_id");
        accessItem = (AccessItem)serializeFromArguments("extra_accessory_item");
    }
}
