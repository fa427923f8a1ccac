/*
 * Shows the power-up picture and instruction for a wireless device, and on submit opens
 * IpcCountFragment with the same shared add-device status. WifiConnectFragment also returns here
 * when the user agrees to retry after a search that found nothing.
 */
package com.cydedex.ui.devadd.steps;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 *  power up page, for wireless device
 */
@SuppressLint("ValidFragment")
public class PowerUpFragment extends  AddDeviceFragment2 {

    protected View    submitButton;
    protected TextView contentText;
    protected ImageView powerImage;

    /**
     * Puts the shared status into the arguments under "status_info", as the other step fragments
     * do.
     */
    public static PowerUpFragment newInstance(AddDeviceStatus returnStatus)
    {
        Logger.trace();
        PowerUpFragment fragment = new PowerUpFragment();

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
        contentText = (TextView) findViewById(R.id.tv_content);
        powerImage = (ImageView) findViewById(R.id.iv_power_up);
        // Image and text are set in code rather than taken from the layout.
        powerImage.setImageResource(R.drawable.adddev_wireless_power);
        contentText.setText(R.string.txt_adddev_wireless_power_up);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same status object on, so counts and repeater data chosen earlier
                // carry through to the next step.
                startFragment(IpcCountFragment.newInstance(returnStatus), true);
            }
        });
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.devadd_fragment_power_up, null);
        return contentView;
    }
}
