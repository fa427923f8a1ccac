/*
 * Lets the user pick how many devices, from 1 to 255, should join the chosen repeater, then sends
 * that count to the server and moves on to the Wi-Fi connect step. The plus, minus and submit
 * views share one click listener, which changes count and the text shown. Submit stores count in
 * returnStatus.totalDeviceCount and shows a loading dialog. It then calls
 * DeviceApi.setRepeaterDeviceCount for the first repeater in returnStatus.repeaterList. The
 * callback closes the dialog and either opens WifiConnectFragment or shows an error toast. The
 * code needs repeaterList to hold at least one item.
 */
package com.cydedex.ui.devadd.repeater;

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
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.devadd.AddDeviceFragment2;

import java.util.List;

@SuppressLint("ValidFragment")
public class IpcCountFragment extends AddDeviceFragment2
{
    protected View plusButton;
    protected View minusButton;

    protected TextView countText;
    protected View submitButton;

    /**
     * Starts at the lower bound. Plus stops at 255 and minus stops at 1, so count always stays in
     * 1..255; at 255 a plus tap changes nothing.
     */
    private int count = 1;
    private Dialog progressDialog;

    final View.OnClickListener clickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_plus:
                    if (count < 255)
                    {
                        count++;
                        // The int is joined to "" so the String overload of setText is used;
                        // TextView.setText(int) would treat the number as a resource id.
                        countText.setText("" + count);
                    }
                    break;

                case R.id.iv_minus:
                    if (1 < count)
                    {
                        count--;
                        countText.setText("" + count);
                    }
                    break;

                case R.id.btn_submit:
                    // Stored before submitCount because submitCount sends
                    // returnStatus.totalDeviceCount, and WifiConnectFragment later compares the
                    // number of joined devices against it.
                    returnStatus.totalDeviceCount = count;
                    submitCount();
                    break;

            }

        }
    };

    /**
     * Clears the field after dismissing, so a second call does nothing.
     */
    private void dismissDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static IpcCountFragment newInstance(AddDeviceStatus status)
    {
        Logger.trace();
        IpcCountFragment f = new IpcCountFragment();
        Bundle b = new Bundle();
        b.putSerializable("status_info", status);
        f.setArguments(b);
        return f;
    }

    private void submitCount()
    {
        progressDialog = DialogUtil.showLoadingDialog(getActivity(), false);
        // Only index 0 is used; RepeaterListFragment narrows the list to the single tapped device
        // before this screen opens.
        DeviceItem item = returnStatus.repeaterList.get(0);
        returnStatus.is_new_platform_dev = item.isNewPlatformDevice();
        // Counts the devices already attached to the repeater, or 0 when passive_device is null,
        // so that WifiConnectFragment can subtract them and count only newly joined devices.
        returnStatus.oldDeviceChannel = item.passive_device != null ? item.passive_device.size() : 0;
        DeviceApi.setRepeaterDeviceCount(returnStatus.is_new_platform_dev, returnStatus.totalDeviceCount, item.physical_id, new DeviceCallbacks.JsonListCallback<JsonItem>()
        {

            @Override
            public void onResult(int action, List<JsonItem> data, String errorMessage)
            {
                // Dismissed before branching, so the dialog closes on success and on failure
                // alike.
                dismissDialog();
                if (ResultCodes.isSuccess(action))
                    startFragment(WifiConnectFragment.newInstance(returnStatus), true);
                else
                    ToastUtil.showToast(R.string.errcode_100100107);
            }
        });

    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {

    }

    @Override
    protected void initViews()
    {
        submitButton = findViewById(R.id.btn_submit);
        plusButton = findViewById(R.id.iv_plus);
        minusButton = findViewById(R.id.iv_minus);

        countText = (TextView) findViewById(R.id.tv_count);
        // Sets the initial text to match count, which is 1 until a button is pressed.
        countText.setText("" + count);

        submitButton.setOnClickListener(clickListener);
        plusButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.devadd_fragment_ipc_count, null);
    }

}
