/*
 * Waits for devices that have taken the Wi-Fi settings, showing an animation and a running found
 * count, then moves to the device list or to failure handling. initData starts a countdown timer
 * and Ezlink at the same time. Ezlink results store the device list, and every timer callback is
 * treated as a timeout; both paths go through handleScanResult. Scanning ends once the requested
 * number of devices is found, or when a timeout arrives, which moves on if any devices were found
 * and otherwise counts a failed try. onDestroy stops the timer, Ezlink and the animation.
 */
package com.cydedex.ui.devadd.ezlink;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.common.AnimationFrames;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.widget.AnimateImage;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.DeviceListFragment;
import com.cydedex.ui.devadd.WifiConnectFailedFragment;
import com.zmodo.wifi.Ezlink;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WifiConnectFragment extends AddDeviceFragment2 {

    private CountdownTimer timer;
    private AnimateImage animImage;
    private TextView foundText;
    /**
     * Last successful list from Ezlink. It is null until the first success and is replaced, not
     * merged, on each later success.
     */
    private ArrayList<AddDevInfo> devices;

//>instance
    public static WifiConnectFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        WifiConnectFragment f = new WifiConnectFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        f.setArguments(bundle);
        return f;
    }

//>fragment life cycle
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_wifi_connect, null);
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        timer = new CountdownTimer();
        // Every onTimer callback passes timeout=true to handleScanResult, whatever the remaining
        // value is.
        timer.start(timerListener, 100000L);

        Ezlink.start(respondListener);
    }

    @Override
    public void onDestroy() {
        // Stops both sources of callbacks before the view goes away. This needs initData and
        // initViews to have set timer and animImage.
        timer.stop(timerListener);
        timer = null;
        Ezlink.stop();
        animImage.stopAnimation();
        super.onDestroy();
    }

//>init
    @Override
    protected void initViews() {
        foundText = (TextView) findViewById(R.id.tv_device_found);
        animImage = (AnimateImage) findViewById(R.id.piv_content);
        animImage.setImageResources(AnimationFrames.WIFI_CONNECT_FRAMES);
        animImage.startAnimation(750L);
    }

//> ezLink scan result callback
    final CountdownTimer.TimerListener timerListener = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int surplus) {
            // Callbacks that arrive after the UI is gone are dropped, since handleScanResult
            // updates views and starts fragments.
            if (!isUiReady()) {
                return;
            }
            handleScanResult(true);
        }
    };

    final Ezlink.OnRespondListener respondListener = new Ezlink.OnRespondListener() {
        @Override
        public void onResult(int retCode, List<AddDevInfo> list) {
            if (!isUiReady()) {
                return;
            }
            if (ResultCodes.isSuccess(retCode)) {
                // A failed result code does not clear an earlier list. With devices already
                // stored, a failure is handled as a timeout and moves on to the device list with
                // them.
                devices = (ArrayList<AddDevInfo>) list;
                handleScanResult(false);
            } else {
                handleScanResult(true);
            }
        }
    };

    protected void onWifiConfigFailed() {
        AddDeviceStatus status = returnStatus;

        // Tries are counted on the shared status. From 0, the first failure makes it 1, which is
        // below 2, so the retry dialog appears. The second failure makes it 2 and leads to the
        // failed screen with errorCode 1.
        ++status.wifiTryTimes;
        if (2 > status.wifiTryTimes) {
            DialogUtil.showConfirmDialog(context,
                    R.string.dlg_adddev_wifi_config_failed, R.string.cancel, R.string.try_again,
                    false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (DialogInterface.BUTTON_POSITIVE == which) {
                                // Retry goes back to Wi-Fi configuration with the same status, so
                                // wifiTryTimes carries over, and with the count reset to 1.
                                startFragment(WifiConfigFragment.newInstance(returnStatus, 1), true);
                            } else if (DialogInterface.BUTTON_NEGATIVE == which) {
                                getActivity().finish();
                            }
                        }
                    });
        } else {
            status.errorCode = 1;
            startFragment(WifiConnectFailedFragment.newInstance(status), true);
        }
    }

    protected void handleScanResult(boolean timeout) {
        // With no devices yet and no timeout, nothing happens and the fragment keeps waiting.
        if (CommonUtils.isEmpty(devices)) {
            if (timeout) {
                Ezlink.stop();
                timer.stop(timerListener);
                onWifiConfigFailed();
            }
        } else {
            // devices is non-empty here, so "<= 1" means exactly one. The replace only alters text
            // that contains the phrase "devices are".
            String tips = getString(R.string.txt_adddev_device_found_tip, devices.size());
            if (devices.size() <= 1) {
                tips = tips.replace("devices are", "device is");
            }

            foundText.setText(tips);

            // Finishes early once the found count reaches totalDeviceCount. With a total of 3, two
            // found keeps waiting and three moves on, while a timeout moves on with any non-empty
            // list.
            if (timeout || (returnStatus.totalDeviceCount <= devices.size())) {
                // Ezlink and the timer are stopped before leaving, so no further callback can
                // start a second transition.
                Ezlink.stop();
                timer.stop(timerListener);
                startFragment(DeviceListFragment.newInstance(returnStatus, devices), true);
            }
        }
    }

}
