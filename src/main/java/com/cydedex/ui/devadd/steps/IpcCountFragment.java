/*
 * Lets the user choose how many devices to add (1 to 255), then tells each repeater in the shared
 * add-device status how many wireless devices to expect, and moves on to WifiConnectFragment. When
 * more than one device is chosen, two lookups run side by side first. The device list checks for a
 * new NVR, and the adding-device list checks for an entry of device_type 1. Either hit lowers the
 * count by one, at most once. Flags shared by both callbacks make sure sendRepeaterConfig runs
 * once, as soon as a hit arrives or both lists have answered.
 */
package com.cydedex.ui.devadd.steps;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.base.JsonItem;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import java.util.List;

/**
 *  select multi device
 */
@SuppressLint("ValidFragment")
public class IpcCountFragment extends  AddDeviceFragment2 implements View.OnClickListener {

    protected View    submitButton;
    protected TextView countText;
    protected View plusButton;
    protected View minusButton;
    /**
     * Chosen device count, kept within 1..255 by the plus and minus buttons. searchDevices may
     * lower it by one before it becomes the wireless count.
     */
    private int       count           = 1;
    private Dialog	progressDialog = null;
    /**
     * Each flag is set by one lookup callback and read by the other, so a hub found in both lists
     * lowers count only once.
     */
    private boolean hasNewNvr = false;
    private boolean hasAddingDevice = false;
    /**
     * These record which of the two lookups has answered. With no hub found, both must be done
     * before proceeding.
     */
    private boolean firstListDone =false;
    private boolean secondListDone =false;
    /**
     * Guards against both callbacks calling sendRepeaterConfig in the same search.
     */
    private boolean proceeded = false;
    /**
     * Limits the move to WifiConnectFragment to one time, even when several repeater callbacks
     * succeed.
     */
    private boolean navigated= false;

    /**
     * Sets the field back to null so a repeated call does nothing.
     */
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * Stores the shared add-device status in the arguments under "status_info", the same key used
     * by the other step fragments here.
     */
    public static IpcCountFragment newInstance(AddDeviceStatus returnStatus)
    {
        Logger.trace();
        IpcCountFragment fragment = new IpcCountFragment();

        // Supply the status as an argument.
        Bundle args = new Bundle();
        args.putSerializable("status_info", returnStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews()
    {
        setTitle(R.string.title_add_device_mode_one_key);
        submitButton = findViewById(R.id.btn_submit);
        plusButton = findViewById(R.id.iv_plus);
        minusButton = findViewById(R.id.iv_minus);

        countText = (TextView) findViewById(R.id.tv_count);
        // Shows the starting value of 1 before any button is pressed.
        countText.setText(count+"");
        submitButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.devadd_fragment_ipc_count, null);
        return contentView;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_plus:
                if (count < 255)
                {
                    count++;
                    countText.setText(count+"");
                }
                break;
            case R.id.iv_minus:
                if (count > 1)
                {
                    count--;
                    countText.setText(count+"");
                }
                break;
            case R.id.btn_submit:
                // Ignores the tap while isUiReady() reports false.
                if (!isUiReady()) {
                    return;
                }
                // totalDeviceCount keeps the full number picked, while wirelessDeviceCount, set
                // later from count, may be one lower. For example, picking 3 with a new NVR found
                // gives total 3 and wireless 2.
                returnStatus.totalDeviceCount = count;
                // For a single device the lookups are skipped and count is sent unchanged.
                if (returnStatus.totalDeviceCount > 1)
                {
                    searchDevices();
                }
                else
                {
                    sendRepeaterConfig();
                }

                break;
        }
    }
    /**
     * Resets the per-search flags and shows a loading dialog, then fires both list requests
     * without waiting. Whichever callback first meets the proceed condition closes the dialog and
     * sends the config.
     */
    protected void searchDevices() {
        proceeded = false;
        firstListDone = false;
        secondListDone = false;
        progressDialog = DialogUtil.showLoadingDialog(getActivity(), true);
        DeviceApi.requestDeviceList(0, 300, 1, new DeviceApi.DeviceListCallback() {
            public void onResult(int result, List<DeviceItem> data, int express_num) {
                if (!isUiReady())
                {
                    return;
                }
                if (ResultCodes.isSuccess(result) && !CommonUtils.isEmpty(data))
                {
                    for (DeviceItem devItem : data)
                    {
                        if (devItem.isNewDevice() && devItem.isNvr())
                        {
                            // Lowers count only if the other lookup has not already done so, and
                            // never below 1.
                            if (!hasAddingDevice && count > 1)
                            {
                                count --;
                            }
                            hasNewNvr = true;
                            break;
                        }
                    }
                }
                firstListDone = true;
                // A found hub proceeds at once without waiting for the other list. Otherwise it
                // waits until both lists are in.
                if ((hasNewNvr || hasAddingDevice || (firstListDone && secondListDone)) && !proceeded)
                {
                    proceeded = true;
                    dismissProgress();
                    sendRepeaterConfig();
                }
            }
        });
        DeviceApi.requestAddingDeviceList(true, new DeviceCallbacks.AddingDeviceListCallback<AddingDeviceItem>() {
            public void onResult(int result, List<AddingDeviceItem> data, int express_num) {
                if (!isUiReady())
                {
                    return;
                }
                if (ResultCodes.isSuccess(result) && !CommonUtils.isEmpty(data))
                {
                    for (AddingDeviceItem item : data)
                    {
                        // An adding entry of device_type 1 is treated the same as a new NVR in the
                        // device list.
                        if (item.device_type == 1)
                        {
                            if (!hasNewNvr && count > 1)
                            {
                                count --;
                            }
                            hasAddingDevice = true;
                            break;
                        }
                    }
                }
                secondListDone = true;
                if ((hasNewNvr || hasAddingDevice || (firstListDone && secondListDone)) && !proceeded)
                {
                    proceeded = true;
                    dismissProgress();
                    sendRepeaterConfig();
                }
            }
        });
    }
   /**
    * Sends the current count to every repeater in returnStatus.repeaterList, one request each.
    */
   protected void sendRepeaterConfig()
    {
        progressDialog = DialogUtil.showLoadingDialog(getActivity(), true);
        returnStatus.wirelessDeviceCount = count;
        for (int i=0; i<returnStatus.repeaterList.size(); i++)
        {
            DeviceItem item = returnStatus.repeaterList.get(i);
            // Overwritten on each pass, so after the loop it holds the last repeater's value,
            // which WifiConnectFragment later uses to pick its polling calls.
            returnStatus.is_new_platform_dev = item.isNewPlatformDevice();
            DeviceApi.setWirelessDeviceCount(returnStatus.is_new_platform_dev, returnStatus.wirelessDeviceCount, item.physical_id, new DeviceCallbacks.JsonListCallback<JsonItem>() {
                @Override
                public void onResult(int result, List<JsonItem> data, String express_num) {
                    if (!isUiReady())
                    {
                        return;
                    }
                    // Each callback dismisses the dialog. Only the first call has any effect
                    // because dismissProgress nulls the field.
                    dismissProgress();
                    if (ResultCodes.isSuccess(result))
                    {
                        if (!navigated)
                        {
                            navigated = true;
                            startFragment(WifiConnectFragment.newInstance(returnStatus), true);
                        }
                    }
                    else
                    {
                        // On failure the user stays on this page and can submit again.
                        ToastUtil.showToast(R.string.errcode_100100107);
                    }
                }
            });
        }
    }
}
