/*
 * Waits for devices to join the repeater by polling the server while a one-shot timeout runs.
 * initData starts pollTimer, which calls queryDeviceInfo, and timeoutTimer, set to 5 * 60 * 1000.
 * Each successful reply parses the repeater and shows how many devices are new. Once that number
 * reaches totalDeviceCount, both timers stop and the result screen opens. On timeout, polling
 * stops and wifiTryTimes counts the attempt: the first timeout offers a retry through
 * IpcCountFragment, and the second opens WifiConnectFailedFragment. onDestroy stops both timers
 * and the animation.
 */
package com.cydedex.ui.devadd.repeater;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.common.AnimationFrames;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.widget.AnimateImage;
import com.cydedex.ui.devadd.AddDeviceFragment2;
import com.cydedex.ui.devadd.WifiConnectFailedFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class WifiConnectFragment extends AddDeviceFragment2
{
    private AnimateImage animateImage;

    private CountdownTimer timeoutTimer;
    private CountdownTimer pollTimer;

    private TextView foundText;

    private DeviceItem foundDevice;

    /**
     * Set only by the timeout callback; replies that arrive afterwards see it and are ignored, so
     * a late reply cannot navigate after the timeout has acted.
     */
    private boolean timedOut;

    private CountdownTimer.TimerListener pollCallback = new CountdownTimer.TimerListener()
    {

        @Override
        public void onTimer(int type)
        {
            queryDeviceInfo();
        }
    };

    private CountdownTimer.TimerListener timeoutCallback = new CountdownTimer.TimerListener()
    {

        @Override
        public void onTimer(int type)
        {
            // If the UI is not ready, the timeout returns without counting an attempt or stopping
            // the polling.
            if (!isUiReady())
                return;

            timedOut = true;
            if (pollTimer != null)
                pollTimer.stop();

            // wifiTryTimes lives in returnStatus, so it carries over into the next attempt. The
            // first timeout makes it 1 and shows the retry dialog. The second makes it 2, resets
            // it to 0 and opens the failure page.
            returnStatus.wifiTryTimes++;
            if (returnStatus.wifiTryTimes >= 2)
            {
                returnStatus.wifiTryTimes = 0;
                startFragment(WifiConnectFailedFragment.newInstance(returnStatus), true);
            }
            else
            {
                DialogUtil.showMessageDialog(getActivity(), R.string.dlg_repeater_wifi_connect_again_detail, R.string.try_again, false, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Retry goes back to the count screen, which sends the count again and
                        // opens a fresh WifiConnectFragment with new timers.
                        startFragment(IpcCountFragment.newInstance(returnStatus), true);
                    }
                });
            }

        }
    };

    private void queryDeviceInfo()
    {
        DeviceApi.getDeviceInfo(returnStatus.repeaterList.get(0).physical_id, new HttpApi.HttpResultListener()
        {

            @Override
            public void onHttpResult(int action, JSONObject retObject)
            {
                // Drops replies that arrive after the timeout or while the UI is not ready.
                if (timedOut || !isUiReady())
                    return;

                if (ResultCodes.isSuccess(action))
                {
                    try
                    {
                        JSONArray dataArray = retObject.getJSONArray("data");
                        // Only the first element of data is used as the repeater.
                        JSONObject jsonItem = dataArray.getJSONObject(0);
                        foundDevice = DeviceItem.fromJson(jsonItem);
                        // Shows newly joined devices; for example, with device_channel 4 and
                        // oldDeviceChannel 2 the text shows 2.
                        foundText.setText(getString(R.string.txt_adddev_device_found_tip, foundDevice.device_channel - returnStatus.oldDeviceChannel));

                        // all expected devices have joined the repeater
                        if (foundDevice.device_channel - returnStatus.oldDeviceChannel >= returnStatus.totalDeviceCount)
                        {
                            // For example, with totalDeviceCount 3 and oldDeviceChannel 2,
                            // device_channel 5 gives 3 and proceeds, while 4 gives 2 and waits.
                            // Both timers stop first, so neither fires after this screen is left.
                            if (timeoutTimer != null)
                                timeoutTimer.stop();

                            if (pollTimer != null)
                                pollTimer.stop();

                            // Replaces the repeater entry with the fresh data so
                            // RepeaterResultFragment reads the updated device_channel.
                            returnStatus.repeaterList.set(0, foundDevice);
                            startFragment(RepeaterResultFragment.newInstance(returnStatus), true);
                        }

                    }
                    catch (JSONException e)
                    {
                        // A malformed reply is only logged; foundDevice and the screen may be
                        // partly updated, and no navigation happens.
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public static WifiConnectFragment newInstance(AddDeviceStatus status)
    {
        WifiConnectFragment f = new WifiConnectFragment();
        Bundle b = new Bundle();
        b.putSerializable("status_info", status);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Both timers start here in initData, and onDestroy stops them; the callbacks check
        // isUiReady before acting.
        pollTimer = new CountdownTimer();
        pollTimer.start(pollCallback, 1000, 3000);

        timeoutTimer = new CountdownTimer();
        timeoutTimer.startOnce(timeoutCallback, 5 * 60 * 1000);
    }

    @Override
    protected void initViews()
    {
        setTitle(R.string.title_add_device_mode_one_key);
        foundText = (TextView) findViewById(R.id.tv_device_found);
        animateImage = (AnimateImage) findViewById(R.id.piv_content);
        animateImage.setImageResources(AnimationFrames.WIFI_CONNECT_FRAMES);
        animateImage.startAnimation(750);

        // Starts empty until the first successful reply fills in the count.
        foundText.setText("");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.devadd_fragment_wifi_connect_zink, null);
    }

    @Override
    public void onDestroy()
    {
        if (timeoutTimer != null)
            timeoutTimer.stop();

        if (pollTimer != null)
            pollTimer.stop();

        // animateImage is assigned in initViews, so it must have run before onDestroy.
        animateImage.stopAnimation();

        super.onDestroy();
    }

}
