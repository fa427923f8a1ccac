package com.cydedex.ui.devadd.wifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera took the Wi-Fi settings. Next looks for it in the cloud's adding list: the devices
 * online go to the device list; none yet leaves a tip to wait and try again.
 */
public class ConnectSuccessFragment extends AddDeviceFragment2 {

    public static ConnectSuccessFragment newInstance(AddDeviceStatus status) {
        ConnectSuccessFragment fragment = new ConnectSuccessFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_connect_success, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_zink_connection);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findDevices();
            }
        });
    }

    private void findDevices() {
        DeviceApi.requestAddingDeviceList(returnStatus.is_new_platform_dev,
                new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {
                    @Override
                    public void onResult(int result, List<AddingDeviceItem> data, int count) {
                        if (!isUiReady()) return;
                        if (!ResultCodes.isSuccess(result) || data.isEmpty()) {
                            ToastUtil.showToast(R.string.txt_adddev_device_not_online);
                            return;
                        }
                        ArrayList<AddDevInfo> devices = new ArrayList<>();
                        for (AddingDeviceItem item : data) {
                            devices.add(new AddDevInfo(item.physical_id, item.device_type, item.pic_url));
                        }
                        startFragment(DeviceListFragment.newInstance(returnStatus, devices), true);
                    }
                });
    }
}
