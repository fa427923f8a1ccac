/*
 * Switches a night light to auto mode. The device comes from the "device_item" argument, and the
 * confirm button sends light_mode 2 through DeviceManager behind a loading dialog. The local
 * DeviceItem is updated and passed to the host's listener only after the cloud reports success; a
 * failure shows the error text and leaves the item as it was.
 */
package com.cydedex.ui.light;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;

/**
 * The night light's auto mode (light_mode 2): on in the dark, off in daylight. Its button sets
 * the mode; the host hears of the changed device.
 */
public class AutoModeFragment extends LightBaseFragment {

    /**
     * Puts the device in the arguments so it survives fragment recreation; onCreateView reads it
     * back under the same key.
     */
    public static AutoModeFragment newInstance(DeviceItem item) {
        AutoModeFragment f = new AutoModeFragment();
        Bundle b = new Bundle();
        b.putSerializable("device_item", item);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_night_light_set_auto, container, false);
        final DeviceItem deviceItem = serializeFromArguments("device_item");
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the request and dismissed first in the result, on both success and
                // failure.
                final Dialog dialog = DialogUtil.showLoadingDialog(getContext(), R.string.txt_wait_loading);
                DeviceManager.getInstance().setDeviceParam(deviceItem, "light_mode", 2, new DeviceCallbacks.ResultListener() {
                    @Override
                    public void onResult(int code) {
                        dialog.dismiss();
                        if (ResultCodes.isSuccess(code)) {
                            deviceItem.light_mode = 2;
                            // The listener comes from LightBaseFragment and may be null when no
                            // host has registered one.
                            if (listener != null) listener.onDeviceChanged(deviceItem);
                        } else {
                            ToastUtil.showToast(ResultCodes.getErrorMessage(code));
                        }
                    }
                });
            }
        });
        return view;
    }
}
