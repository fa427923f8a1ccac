/*
 * Runs SmartLink Wi-Fi pairing with the network name and password from the arguments, while a
 * countdown limits how long it waits. SmartLink results and timer expiry both feed
 * handleFoundDevices. That method updates the found-count text and, once enough devices are found
 * or time is up, stops both and moves to DeviceListFragment. If nothing is found by the end,
 * onConnectFailed either offers one retry through WifiConfigFragment or moves on to
 * WifiConnectFailedFragment. onDestroy stops SmartLink, the timer and the animation.
 */
package com.cydedex.ui.devadd;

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
import com.zmodo.wifi.SmartLink;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class WifiConnectFragment extends AddDeviceFragment2
{
    private AnimateImage animateImage = null;
    private TextView foundTipView = null;
    /**
     * Created in initData and cleared in onDestroy.
     */
    private CountdownTimer smartLinkTimer = null;
    
    /**
     * Devices from the last successful SmartLink result; null until one arrives.
     */
    private ArrayList<AddDevInfo> foundDevices = null;
    private String ssid = null;
    private String password = null;
    
    /**
     * Fires when the countdown ends and is handled as a timeout, unless the fragment is no longer
     * shown.
     */
    final CountdownTimer.TimerListener timerCallback = new CountdownTimer.TimerListener()  
    {
        @Override
        public void onTimer(int arg0) {
            if(!isUiReady()) {
                return;
            }
            
            handleFoundDevices(true);
        }
    }; 
            
    final SmartLink.OnRespondListener smartLinkListener = new SmartLink.OnRespondListener()
    {
        @Override
        public void onResult(int errcode, List<AddDevInfo> devices) {
            if(!isUiReady()) {
                return;
            }
            
            // A successful result replaces the found list and may finish early. An error is
            // handled the same way as the timer running out.
            if (ResultCodes.isSuccess(errcode)) {
                foundDevices = (ArrayList<AddDevInfo>)devices;
                handleFoundDevices(false);
            } else {
                handleFoundDevices(true);
            }
        }
    };
    
    
    public static WifiConnectFragment newInstance(AddDeviceStatus status, String wifiSsid, String wifiPwd) {
        Logger.trace();
        WifiConnectFragment fragment = new WifiConnectFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        args.putString("ssid", wifiSsid);
        args.putString("pwd", wifiPwd);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Counts this failure in returnStatus, which the next fragments share. Starting from 0, the
     * first failure brings it to 1 and shows a retry dialog leading back to WifiConfigFragment.
     * The second brings it to 2, sets errorCode 1 and opens WifiConnectFailedFragment.
     */
    protected void onConnectFailed() {
        returnStatus.wifiTryTimes++;
        if(2 <= returnStatus.wifiTryTimes) {
            returnStatus.errorCode = 1;
            startFragment(WifiConnectFailedFragment.newInstance(returnStatus), true);
        } else {
            DialogUtil.showMessageDialog(activity, R.string.dlg_adddev_wifi_config_failed,
                    R.string.try_again, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                startFragment(WifiConfigFragment.newInstance(returnStatus), true);
                            }
                        }
                    });
        }
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        smartLinkTimer = new CountdownTimer();
        // The countdown, started with the value 100000L, ends the search as a timeout if SmartLink
        // never reports success.
        smartLinkTimer.start(timerCallback, 100000L);
        SmartLink.start(ssid, password, smartLinkListener);
    }
    
    protected void handleFoundDevices(boolean timeout) {
        // With nothing found, a non-timeout call just keeps waiting; only a timeout stops the
        // search and reports failure.
        if(CommonUtils.isEmpty(foundDevices)) {
            if(timeout) {
                SmartLink.stop();
                smartLinkTimer.stop(timerCallback);
                onConnectFailed();
            }
        } else {
            String tipFmt = getString(R.string.txt_adddev_device_found_tip, foundDevices.size());
            if(foundDevices.size() <= 1) {
                // Singular wording is patched into the formatted text, which only changes strings
                // containing the phrase "devices are".
                tipFmt = tipFmt.replace("devices are", "device is");
            }
            foundTipView.setText(tipFmt);
            
            // Finishes when time is up or the count reaches the expected total. For example, with
            // totalDeviceCount 3, a result of 2 devices keeps searching and a result of 3 moves
            // on.
            if (timeout || returnStatus.totalDeviceCount <= foundDevices.size())
            {
                // finished ..
                SmartLink.stop();
                smartLinkTimer.stop(timerCallback);
                startFragment(DeviceListFragment.newInstance(returnStatus, foundDevices), true);
            }
        }
    }
    
    @Override
    protected void initViews() {
        if (returnStatus.isWireless()) {
            setTitle(R.string.title_adddev_add_wireless);
        } else if (returnStatus.isSmartKit()) {
            setTitle(R.string.title_adddev_add_smart_kit);
        } else if (returnStatus.isAccessory()) {
            setTitle(R.string.title_adddev_add_accessory);
        }
        
        foundTipView = (TextView)findViewById(R.id.tv_device_found);
        animateImage = (AnimateImage)findViewById(R.id.piv_content);
        animateImage.setImageResources(AnimationFrames.WIFI_CONNECT_FRAMES);
        // The WIFI_CONNECT_FRAMES images cycle with the 750L interval until onDestroy stops them.
        animateImage.startAnimation(750L);
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)  {
        return inflater.inflate(R.layout.devadd_fragment_wifi_connect, null);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Network name and password come back from the argument keys that newInstance stored them
        // under.
        ssid = stringFromArguments("ssid");
        password = stringFromArguments("pwd");
    }
    
    @Override
    public void onDestroy() {
        // Stops the countdown and the pairing, so neither callback fires into a destroyed
        // fragment.
        smartLinkTimer.stop(timerCallback);
        smartLinkTimer = null;
        SmartLink.stop();
        animateImage.stopAnimation();
        super.onDestroy();
    }
}
