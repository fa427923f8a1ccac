/*
 * Lets the user confirm the current Wi-Fi network name and type its password, then hands both to
 * WifiConnectFragment. The name is read from the system when data is initialised and again on
 * every signal strength broadcast while the fragment is started. A change of network clears the
 * typed password.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.Logger;

@SuppressLint("ValidFragment")
public class WifiConfigFragment extends AddDeviceFragment2
{
    /**
     * Last Wi-Fi info read by refreshWifiInfo; null when none is available.
     */
    protected WifiInfo wifiInfo = null;
    protected TextView wifiNameView = null;
    protected EditText passwordView = null;
    protected View submitButton = null;
    
    /**
     * SSID last shown, used to tell a real network change from a mere signal update. It is null
     * when no network is known.
     */
    private String lastSsid = null;
    /**
     * Monitor the signal strength change.
     */
    final BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(WifiManager.RSSI_CHANGED_ACTION)) {
                refreshWifiInfo();
            }
        }
    };
    
    public static WifiConfigFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        WifiConfigFragment fragment = new WifiConfigFragment();
        Bundle args = new Bundle();
        args.putSerializable("status_info", status);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * start to connect the specified wifi. 
     */
    protected void submitWifiConfig() 
    {
        // Reads the name and password as displayed. An empty name means no network was found, so
        // the tap is ignored, while an empty password is passed on as is.
        String wifiName = wifiNameView.getText().toString();
        String password = passwordView.getText().toString();
        if(!TextUtils.isEmpty(wifiName)) {
            startFragment(WifiConnectFragment.newInstance(returnStatus, wifiName, password), true);
        }
    }

    /**
     * refresh wifi-info.
     */
    protected void refreshWifiInfo() 
    {
        String ssid = null;
        
        // When the SSID is reported in quotes, substring drops the first and last character.
        // Example: "\"Home\"" becomes Home.
        wifiInfo = CommonUtils.getWifiInfo(activity);
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            // The system's placeholder for an unknown SSID counts as no network.
            if (WifiManager.UNKNOWN_SSID.equals(ssid)) {
                ssid = null;
            } else if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            {
                // Strip out the quotes.
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        
        if(ssid != null) {
            // Only a different network replaces the shown name and clears the password, so
            // repeated signal broadcasts for the same network keep what the user typed.
            if (!ssid.equals(lastSsid)) {
                lastSsid = ssid;
                wifiNameView.setText(ssid);
                passwordView.setText(null);
            }
        } else {
            // With no network the name is blanked and lastSsid reset, so the next network found is
            // treated as new; showWifiSwitchTip(false) is called each time.
            lastSsid = null;
            wifiNameView.setText(null);
            showWifiSwitchTip(false);
        }
    }
    
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fills the network name once at start; later updates come from wifiReceiver.
        refreshWifiInfo();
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
        
        wifiNameView = (TextView)findViewById(R.id.tv_wifi_name);
        passwordView = (EditText)findViewById(R.id.tv_wifi_password);
        // The password variation hides the text. The typeface is set afterwards because that
        // variation otherwise switches the field to a monospace font.
        passwordView.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordView.setTypeface(Typeface.SANS_SERIF);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits just like the button. Returning false lets the keyboard
                // still handle the action itself.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    submitWifiConfig();
                }
                return false;
            }
        });
        
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setEnabled(true);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitWifiConfig();
            }
        });
    }
    
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_wifi_config, null);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registering here pairs with the unregister in onStop, so the receiver only refreshes the
        // name while the fragment is started.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }
    
    @Override
    public void onStop() {
        activity.unregisterReceiver(wifiReceiver);
        super.onStop();
    }
}
