/*
 * Shown when Wi-Fi setup has failed, offering either to leave the add-device flow or to open the
 * cloud subscription page and retry the Wi-Fi step with the same status. The extra failure content
 * appears only when returnStatus.errorCode is 1, which WifiConnectFragment sets on its second
 * failed attempt.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;

@SuppressLint("ValidFragment")
public class WifiConnectFailedFragment extends AddDeviceFragment2
{
    protected View failedContent = null;
    protected TextView cancelButton = null;
    protected TextView supportButton = null;
    
    /**
     * One listener serves both buttons. Cancel closes the whole activity, while support opens the
     * subscription page and then restarts the Wi-Fi step.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_cancel:
                    finishActivity();
                    break;
                    
                case R.id.btn_support:
                    CloudSubscribeNavigator.openSubscription(activity);
                    continueAdd();
                    break;
            }
        }
    };
    
    public static WifiConnectFailedFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        WifiConnectFailedFragment fragment = new WifiConnectFailedFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on initViews having already assigned failedContent. Any other error code leaves
        // that content as the layout defines it.
        if(returnStatus.errorCode == 1) {
            failedContent.setVisibility(View.VISIBLE);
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
        
        failedContent = (View)findViewById(R.id.ll_failed_content);
        cancelButton = (TextView)findViewById(R.id.btn_cancel);
        supportButton = (TextView)findViewById(R.id.btn_support);
        cancelButton.setOnClickListener(clickListener);
        supportButton.setOnClickListener(clickListener);
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_wifi_connect_failed, null);
    }

    /** Tries the Wi-Fi step again with the same status. */
    private void continueAdd() {
        // returnStatus is passed on unchanged. When reached from WifiConnectFragment, wifiTryTimes
        // is therefore already 2 or more, and the next failed attempt comes straight back here
        // without the retry dialog.
        startFragment(WifiConfigFragment.newInstance(returnStatus), true);
    }
}
