/*
 * Waits for newly powered devices to come online and collects them until the number the user chose
 * is reached or a single timeout fires. A repeating poll reads the adding-device list. On the
 * older platform a second repeating search also reads the device list, where a new NVR is recorded
 * directly. Both feed the same found-device state: at most one hub goes into returnStatus.devId
 * and is counted in foundCount, while other devices go into a table keyed by id. Reaching the
 * target stops all three timers and opens DeviceConfirmFragment when a hub was recorded, or
 * DeviceListFragment otherwise. The timeout does the same with whatever was found, or offers a
 * retry or the failure page when nothing turned up.
 */
package com.cydedex.ui.devadd.steps;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.common.AnimationFrames;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.widget.AnimateImage;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.DeviceConfirmFragment;
import com.cydedex.ui.devadd.DeviceListFragment;
import com.cydedex.ui.devadd.WifiConnectFailedFragment;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 *  wifi connect, waits for the devices to come online and collects the found ones.
 */
@SuppressLint("ValidFragment")
public class WifiConnectFragment extends AddDeviceFragment2
{
    /**
     * The poll and search timers repeat, and timeoutTimer fires once. All three are stopped
     * together on success, on timeout and in onDestroy.
     */
    private CountdownTimer pollTimer;
    private CountdownTimer searchTimer;
    private CountdownTimer timeoutTimer;
    private TextView foundText;
    private AnimateImage loadingImage;
    /**
     * Raised only while returnStatus.devId is null, and every raise also sets devId. Found total
     * is foundDevices.size() + foundCount.
     */
    private int foundCount = 0;
    /**
     * Keyed by device_id, so a device reported by both the poll and the search is counted once.
     */
    Hashtable<String, AddDevInfo> foundDevices = new Hashtable<String, AddDevInfo>();
    /**
     * Records a device: the first type-1 device becomes the hub in returnStatus, and any other
     * type goes into the table unless its id is already there. A type-1 device arriving after a
     * hub is set is ignored.
     */
    private void addFoundDevice(AddDevInfo addDev)
    {
        boolean foundExisting = foundDevices.containsKey(addDev.device_id);
        if (returnStatus.devId == null && addDev.devType == 1)
        {
            foundCount ++;
            foundText.setText(getString(R.string.txt_adddev_device_found_tip, foundDevices.size()+foundCount));
            returnStatus.addType = 1;
            returnStatus.devId   = addDev.device_id;
            returnStatus.devType = 1;
            returnStatus.hub_dev_pic_url = addDev.devPicUrl;
            // Once the hub is known the device-list search stops, and only the adding-device poll
            // keeps running.
            if (searchTimer != null) searchTimer.stop();
        }
        else if (!foundExisting && addDev.devType != 1)
        {
            // The shown total is recomputed after the put. For example, a hub plus two other
            // devices reads 3.
            foundDevices.put(addDev.device_id, addDev);
            foundText.setText(getString(R.string.txt_adddev_device_found_tip, foundDevices.size()+foundCount));
        }
    }

    /**
     * Runs each poll tick, feeding every returned adding entry through addFoundDevice and checking
     * the target after each one.
     */
    private void pollAddingDevices()
    {
        // api to get device id.
        DeviceApi.requestAddingDeviceList(returnStatus.is_new_platform_dev, new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>(){
            public void onResult(int result, List<AddingDeviceItem> data, int express_num) {
                if (!isUiReady())
                {
                    return;
                }
                if (ResultCodes.isSuccess(result))
                {
                    if (data != null && data.size() != 0) {
                        for (AddingDeviceItem devItem : data) {
                            AddDevInfo addDev = new AddDevInfo(devItem.physical_id, devItem.device_type, devItem.pic_url);
                            addFoundDevice(addDev);
                            // For example, with totalDeviceCount 3, a hub (foundCount 1) plus two
                            // table entries gives 2 + 1 >= 3, so the page moves on.
                            if (foundDevices.size()+foundCount >= returnStatus.totalDeviceCount) {
                                if (timeoutTimer != null)timeoutTimer.stop();
                                if (pollTimer != null)  pollTimer.stop();
                                if (searchTimer != null)searchTimer.stop();
                                // The cast holds because toList builds an ArrayList.
                                List<AddDevInfo> foundDeviceList = toList(foundDevices);
                                // A recorded hub leads to the confirm page. Without one the found
                                // devices are shown as a list.
                                if (returnStatus.devId != null)
                                {
                                    startFragment(DeviceConfirmFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                                }
                                else
                                {
                                    startFragment(DeviceListFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                                }
                                // Leaves the loop so no later entry triggers a second navigation
                                // from this response.
                                return;
                            }
                        }
                    }
                }
            }
        });
    }

    private CountdownTimer.TimerListener pollListener = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int timertag)
        {
            pollAddingDevices();
        }
    };

    /**
     * Runs each search tick. Among new devices, an NVR becomes the hub directly, and the rest go
     * through addFoundDevice with their type and model image.
     */
    private void searchNewDevices()
    {
        DeviceApi.requestDeviceList(0, 300, 131059, new DeviceApi.DeviceListCallback() {
            public void onResult(int result, List<DeviceItem> data, int express_num) {
                if (!isUiReady())
                {
                    return;
                }
                if (ResultCodes.isSuccess(result))
                {
                    for (DeviceItem devItem : data) {
                        if (devItem.isNewDevice() && devItem.isNvr()) {
                            // A second new NVR in the list is skipped once devId is set.
                            if (returnStatus.devId == null) // only one.
                            {
                                foundCount ++;
                                foundText.setText(getString(R.string.txt_adddev_device_found_tip, foundDevices.size()+foundCount));
                                returnStatus.addType = 1;
                                returnStatus.devId = devItem.physical_id;
                                returnStatus.devType = 1;
                                // The hub picture comes from the device model here, whereas
                                // addFoundDevice takes the URL from the adding entry.
                                returnStatus.hub_dev_pic_url = DeviceModelUtil.getModelImage(devItem.device_model);
                                if (searchTimer != null) searchTimer.stop();
                            }
                        } else if (devItem.isNewDevice())
                        {
                            AddDevInfo addDev = new AddDevInfo(devItem.physical_id, devItem.type(), DeviceModelUtil.getModelImage(devItem.device_model));
                            addFoundDevice(addDev);
                        }
                        // Checked after every item in the list, including devices that are not
                        // new.
                        if ((foundDevices.size()+foundCount) >= returnStatus.totalDeviceCount) {
                            if (timeoutTimer != null) timeoutTimer.stop();
                            if (pollTimer != null)  pollTimer.stop();
                            if (searchTimer != null)searchTimer.stop();
                            List<AddDevInfo> foundDeviceList = toList(foundDevices);
                            if (returnStatus.devId != null)
                            {
                                startFragment(DeviceConfirmFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                            } else
                            {
                                startFragment(DeviceListFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                            }
                            return;
                        }
                    }
                }
            }
        });
    }
    private CountdownTimer.TimerListener searchListener = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int timertag) {
            searchNewDevices();
        }
    };

    /**
     * Fires once when the wait runs out. It stops the repeating timers, then chooses between
     * retry, failure and moving on with a partial result.
     */
    private CountdownTimer.TimerListener timeoutListener = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int timertag) {
            if (!isUiReady())
            {
                return;
            }
            if (pollTimer != null)  pollTimer.stop();
            if (searchTimer != null)searchTimer.stop();

            // Nothing at all was found, neither a hub nor a table entry.
            if (CommonUtils.isEmpty(foundDevices) && foundCount == 0) {
                returnStatus.wifiTryTimes++;
                // Counts empty attempts in the shared status: the first shows a retry dialog (0 to
                // 1), the second goes to the failure page (1 to 2) and resets the count to 0.
                if (returnStatus.wifiTryTimes >= 2) {
                    returnStatus.wifiTryTimes = 0;
                    startFragment(WifiConnectFailedFragment.newInstance(returnStatus), true);
                }
                else {
                    DialogUtil.showMessageDialog(getActivity(), R.string.dlg_repeater_wifi_connect_again_detail, R.string.try_again, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry restarts at the power-up step, so the count and repeater
                            // config are sent again before the next wait.
                            startFragment(PowerUpFragment.newInstance(returnStatus), true);
                        }
                    });
                }
            } else {
                // Some devices were found, so the page moves on with them even though the target
                // was not reached.
                List<AddDevInfo> foundDeviceList = toList(foundDevices);
                if (returnStatus.devId != null)
                {
                    startFragment(DeviceConfirmFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                } else
                {
                    startFragment(DeviceListFragment.newInstance(returnStatus, (ArrayList<AddDevInfo>) foundDeviceList), true);
                }
            }
        }
    };
    /**
     * Copies the table values into a new ArrayList, skipping any value that List.contains reports
     * as already present, which relies on AddDevInfo's equals.
     */
    private List<AddDevInfo> toList(Hashtable<String, AddDevInfo> foundDevices) {
        // remove duplication
        List<AddDevInfo> tempList = new ArrayList<>();
        for (AddDevInfo item : foundDevices.values())
        {
            if (!tempList.contains(item))
            {
                tempList.add(item);
            }
        }
        return tempList;
    }

    public static WifiConnectFragment newInstance(AddDeviceStatus returnStatus)
    {
        WifiConnectFragment fragment = new WifiConnectFragment();

        // Supply the status as an argument.
        Bundle args = new Bundle();
        args.putSerializable("status_info", returnStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The repeating timers use start and the timeout uses startOnce, so only the timeout ends the
     * wait on its own.
     */
    @Override
    protected void initData(Bundle savedInstanceState)
    {
        pollTimer = new CountdownTimer();
        pollTimer.start(pollListener, 1000, 3000);
        // The device-list search runs only when is_new_platform_dev is false. On the new platform
        // only the adding-device poll runs.
        if (!returnStatus.is_new_platform_dev)
        {
            searchTimer = new CountdownTimer();
            searchTimer.start(searchListener, 1000, 5000L);
        }
        timeoutTimer = new CountdownTimer();
        timeoutTimer.startOnce(timeoutListener, 300000L);
    }

    @Override
    protected void initViews()
    {
        setTitle(R.string.title_add_device_mode_one_key);
        foundText = (TextView) findViewById(R.id.tv_device_found);
        loadingImage = (AnimateImage) findViewById(R.id.piv_content);
        loadingImage.setImageResources(AnimationFrames.LOADING);
        loadingImage.startAnimation(750);
        // Left empty until the first device is found, when addFoundDevice or the search fills it
        // with the running total.
        foundText.setText("");

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.devadd_fragment_wifi_connect_zink, null);
        return contentView;
    }
    @Override
    public void onDestroy() {
        // Stops the timers before the view goes away, so no further poll, search or timeout ticks
        // start after destruction.
        if (timeoutTimer!= null)    timeoutTimer.stop();
        if (pollTimer!= null)       pollTimer.stop();
        if (searchTimer!= null)     searchTimer.stop();
        loadingImage.stopAnimation();
        super.onDestroy();
    }
}
