/*
 * Polls the hub's cloud record on a repeating timer and compares the size of its passive_device
 * list with the first size it saw. Done stays disabled until that size grows. Then polling stops,
 * the tip changes and the refreshed hub record is handed to returnAddedDevices.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CountdownTimer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Waits while the user sets off the accessory near the hub (status.devId), which the cloud has
 * opened to a new accessory: the hub's record is read every 3 s until its accessories grow. Done
 * then returns the hub and closes.
 */
public class ConnectStepFragment extends AddDeviceFragment2 {

    private final CountdownTimer pollTimer = new CountdownTimer();
    private TextView tipsText;
    private View doneButton;
    /**
     * -1 means no baseline yet. The first usable reply sets it, so accessories already present
     * don't count. Example: a first reply with 2 sets the baseline to 2; later replies with 2 keep
     * polling, and one with 3 completes the step.
     */
    private int accessoryCount = -1;

    public static ConnectStepFragment newInstance(AddDeviceStatus status) {
        return withStatus(new ConnectStepFragment(), status);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_connect_step, null);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_adddev_add_accessory);
        tipsText = findViewById(R.id.tv_tips);
        doneButton = findViewById(R.id.btn_submit);
        // Enabled only in queryHub once a new accessory appears.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The timer's count argument is ignored; every tick just queries the hub again.
        pollTimer.start(new CountdownTimer.TimerListener() {
            @Override
            public void onTimer(int count) {
                queryHub();
            }
        }, 0, 3000);
    }

    private void queryHub() {
        DeviceApi.getDeviceInfo(returnStatus.devId, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONArray data = json == null ? null : json.optJSONArray("data");
                // Failed, empty or late replies (the fragment is no longer UI-ready) are dropped
                // without touching the baseline, so the next tick simply retries.
                if (!isUiReady() || !ResultCodes.isSuccess(result) || data == null || data.length() == 0) return;
                DeviceItem hub = DeviceItem.fromJson(data.optJSONObject(0));
                // A hub record without a passive_device list counts as zero accessories.
                int count = hub.passive_device == null ? 0 : hub.passive_device.size();
                if (accessoryCount < 0) {
                    accessoryCount = count;
                } else if (count > accessoryCount) {
                    // Polling stops first, so no later tick can return the hub a second time.
                    pollTimer.stop();
                    tipsText.setText(R.string.txt_adddev_accessory_added);
                    doneButton.setEnabled(true);
                    // The hub record is passed in a mutable ArrayList holding just that one item.
                    returnAddedDevices(new ArrayList<>(Collections.singletonList(hub)));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stopping here ends polling whenever the page goes away, even if no accessory was added.
        pollTimer.stop();
        super.onDestroy();
    }
}
