/*
 * Reuses BeamAddFragment's one-button page, with the connect-success layout and its Next button.
 * The button's action is replaced by a single request for the cloud's adding list. No timer is
 * used here, so each tap sends one request and the user retries by tapping again.
 */
package com.cydedex.ui.devadd.wifi;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera took the Wi-Fi settings. Next looks for it in the cloud's adding list: the devices
 * online go to the device list; none yet leaves a tip to wait and try again.
 */
public class ConnectSuccessFragment extends BeamAddFragment {

    public ConnectSuccessFragment() {
        super(R.layout.devadd_fragment_connect_success, R.id.btn_next);
    }

    public static ConnectSuccessFragment newInstance(AddDeviceStatus status) {
        return withStatus(new ConnectSuccessFragment(), status);
    }

    @Override
    protected void onButton() {
        // The base onButton's checkBeforeSubmit step is not run on this page.
        findDevices();
    }

    private void findDevices() {
        DeviceApi.requestAddingDeviceList(returnStatus.is_new_platform_dev,
                new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {
                    @Override
                    public void onResult(int result, List<AddingDeviceItem> data, int count) {
                        // A reply that arrives after the view is gone is dropped without any tip.
                        if (!isUiReady()) return;
                        // A failed request and an empty list both show the same not-online tip and
                        // leave the user on this page.
                        if (!ResultCodes.isSuccess(result) || data.isEmpty()) {
                            ToastUtil.showToast(R.string.txt_adddev_device_not_online);
                            return;
                        }
                        ArrayList<AddDevInfo> devices = new ArrayList<>();
                        for (AddingDeviceItem item : data) {
                            devices.add(new AddDevInfo(item.physical_id, item.device_type, item.pic_url));
                        }
                        // The device list receives the converted devices in the order the cloud
                        // listed them.
                        startFragment(DeviceListFragment.newInstance(returnStatus, devices), true);
                    }
                });
    }
}
