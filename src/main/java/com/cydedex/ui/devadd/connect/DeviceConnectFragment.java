/*
 * Waits for a device to finish pairing while a connecting animation plays. initData starts two
 * timers: pollTimer calls fetchDevice repeatedly, and timeoutTimer fires once after five minutes.
 * fetchDevice queries the device and treats a rise in channel count as success. It then stops both
 * timers, adopts the new item and reloads the device list. After a successful reload, it posts
 * event 8 and moves on to ConnectResultFragment. If the timeout fires first, polling stops and
 * RESULT_OK goes back to the caller, which DeviceDescribeFragment shows as a timeout.
 */
package com.cydedex.ui.devadd.connect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.common.AnimationFrames;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.manager.DeviceManager;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.widget.AnimateImage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接设备页面
 */
public class DeviceConnectFragment extends BaseFragment {

    /**设备item*/
    private DeviceItem device;

    /**图片*/
    private AnimateImage animateImage;

    /**连接时长*/
    private CountdownTimer timeoutTimer;

    /**刷新设备*/
    private CountdownTimer pollTimer;

    /**动画时长*/
    private final long animateDuration = 750;

    //轮询设备是否连接成功，连接成功时然后把原来的设备更新，然后跳转
    private DeviceItem latestDevice;

    //轮询回调方法
    private CountdownTimer.TimerListener pollCallback = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int action) {
            fetchDevice();
        }
    };

    //超时回调方法
    private CountdownTimer.TimerListener timeoutCallback = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int action) {

            // Timer callbacks can arrive after the UI is gone, so this returns without delivering
            // a result.
            if(!isUiReady())
                return;

            // Stopping polling here keeps a later fetch from starting the success path after the
            // timeout result is sent.
            if(pollTimer != null)
                pollTimer.stop();

            Intent intent = new Intent();
            // A timeout is reported as RESULT_OK. DeviceDescribeFragment acts only on RESULT_OK
            // for request 1 and shows its timeout state.
            setActivityResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    public static Fragment newInstance(DeviceItem item) {
        Fragment fragment = new DeviceConnectFragment();
        Bundle bundle = new Bundle();
        // The key matches the read in onCreate.
        bundle.putSerializable("device_item", item);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {

        setTitle(R.string.add_product);
        //开始执行动画
        animateImage = (AnimateImage)findViewById(R.id.piv_content);
        animateImage.setImageResources(AnimationFrames.CONNECTING);
        animateImage.startAnimation(animateDuration);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        pollTimer = new CountdownTimer();
        pollTimer.start(pollCallback, 1000, 3 * 1000);
        timeoutTimer = new CountdownTimer();
        // 5 * 60 * 1000 = 300000 ms, that is five minutes.
        timeoutTimer.startOnce(timeoutCallback, 5 * 60 * 1000);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.fragment_add_device_connect, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // fetchDevice uses device.physical_id and device.channelCount(), so this argument must be
        // present.
        device = (DeviceItem)serializeFromArguments("device_item");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        if (timeoutTimer != null) {
            timeoutTimer.stop();
        }
        if (pollTimer != null) {
            pollTimer.stop();
        }
        // animateImage is set only in initViews and is used here without a null check.
        animateImage.stopAnimation();
        super.onDestroy();
    }

    /**
     * 拉取设备
     */
    private void fetchDevice() {

        DeviceApi.getDeviceInfo(device.physical_id, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int results, JSONObject response) {

                if(!isUiReady())
                    return;

                // A failed request changes nothing, and the next poll tick tries again.
                if(ResultCodes.isSuccess(results)){

                    try {

                        JSONArray array = response.getJSONArray("data");
                        // Only the first entry is used. An empty array throws a JSONException,
                        // which is caught below, so that tick is skipped and polling continues.
                        JSONObject json = array.getJSONObject(0);
                        latestDevice = DeviceItem.fromJson(json);

                        //通过新设备的通道数来判断
                        if(latestDevice.channelCount() - device.channelCount() >= 1){

                            // Example: the old item has 2 channels and the new one has 3, so 3 - 2
                            // = 1 and this branch runs. An equal count leaves both timers running.
                            if(timeoutTimer != null){
                                timeoutTimer.stop();
                            }
                            if(pollTimer != null){
                                pollTimer.stop();
                            }
                            device.passive_device.clear();
                            device = latestDevice;
                            // The shared device list is refreshed before the success event goes
                            // out.
                            loadDeviceList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 重新加载设备列表
     */
    private void loadDeviceList() {

        DeviceManager.getInstance().getDeviceList(new DeviceManager.DeviceListListener() {
            @Override
            public void onListChanged(int status, boolean canLoadMore, List<DeviceItem> items) {

            }

            @Override
            public void onListLoaded(boolean success, List<DeviceItem> items) {
                // A failed load leaves the screen showing the animation with both timers already
                // stopped, so nothing navigates.
                if(success && isUiReady()){
                    // Event 8 carries the new item to ConnectedDevicesFragment's onMessage.
                    EventBus.post(new EventMessage(8, latestDevice));      //发送设备连接成功
                    startFragment(ConnectResultFragment.newInstance());
                }
            }
        });
    }
}
