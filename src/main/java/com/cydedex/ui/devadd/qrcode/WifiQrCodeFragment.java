/*
 * The network name and password become one QR bitmap that is drawn once when the views are set up,
 * while a repeating 3000 ms timer sends one adding-list request per tick. Requests are
 * independent, and their replies are handled on their own. The first successful, non-empty reply
 * stops the timer and hands the devices on. The timer is stopped again in onDestroy so that no
 * tick fires for a page that is gone.
 */
package com.cydedex.ui.devadd.qrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.DeviceListFragment;

import java.util.ArrayList;
import java.util.List;

import common.barcode.qrcode.encoder.QrCodeEncoder;

/**
 * Last step of the QR code flow: shows the Wi-Fi network's name and password as a QR code
 * ("ssid\npwd") for the camera to read, and asks the cloud's adding list every 3 seconds until
 * the camera that joined with them is online; the devices found then go to the device list.
 */
public class WifiQrCodeFragment extends AddDeviceFragment2 {

    private final CountdownTimer timer = new CountdownTimer();

    /**
     * initViews reads the last two arguments back by these exact keys, so the keys must stay in
     * step.
     */
    public static WifiQrCodeFragment newInstance(AddDeviceStatus status, String ssid, String pwd) {
        WifiQrCodeFragment fragment = new WifiQrCodeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        bundle.putString("extra_wifi_ssid", ssid);
        bundle.putString("extra_wifi_pwd", pwd);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_qr_code_v2_fragment_wifi_qrcode, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_adddev_type_qr_title);
        // For network "Home" and password "abc", the encoded text is "Home\nabc", drawn as a 600
        // by 600 bitmap.
        Bitmap code = QrCodeEncoder.encodeToBitmap(stringFromArguments("extra_wifi_ssid") + "\n"
                + stringFromArguments("extra_wifi_pwd"), 600, 600, null);
        ((ImageView) findViewById(R.id.iv_qrcode)).setImageBitmap(code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The tick count is unused, and every tick just sends one more request.
        timer.start(new CountdownTimer.TimerListener() {
            @Override
            public void onTimer(int count) {
                pollAddingDevices();
            }
        }, 3000L);
    }

    @Override
    public void onDestroy() {
        // Stopping here keeps later ticks from sending requests for a page that no longer exists.
        timer.stop();
        super.onDestroy();
    }

    private void pollAddingDevices() {
        // The status's new-platform flag is passed along with every request.
        DeviceApi.requestAddingDeviceList(returnStatus.is_new_platform_dev,
                new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {
                    @Override
                    public void onResult(int result, List<AddingDeviceItem> data, int count) {
                        // A late reply, a failure or an empty list is ignored, and the timer keeps
                        // polling.
                        if (!isUiReady() || !ResultCodes.isSuccess(result) || data.isEmpty()) return;
                        ArrayList<AddDevInfo> devices = new ArrayList<>();
                        for (AddingDeviceItem item : data) {
                            // Only the physical id, device type and picture URL of each item carry
                            // over.
                            devices.add(new AddDevInfo(item.physical_id, item.device_type, item.pic_url));
                        }
                        // Stopping before the page change keeps a later reply or tick from opening
                        // a second device list.
                        timer.stop();
                        startFragment(DeviceListFragment.newInstance(returnStatus, devices), true);
                    }
                });
    }
}
