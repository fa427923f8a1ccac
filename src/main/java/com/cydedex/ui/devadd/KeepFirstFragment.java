/*
 * First step of a setup flow. When its views are bound, it initialises and starts the
 * DeviceSetupHelper singleton and wires the continue button to KeepSecondFragment.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.cydedex.R;
import com.cydedex.common.usb.DeviceSetupHelper;
import com.cydedex.library.ui.BaseFragment;

public class KeepFirstFragment extends BaseFragment {
    private TextView keepContinueButton;

    @Override
    protected void initViews() {
        keepContinueButton = (TextView) findViewById(R.id.btn_keep_continu);
        keepContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(KeepSecondFragment.newInstance(), false);
            }
        });
        // Initialised with the application context from FacebookSdk rather than this fragment's
        // context. init runs before start each time initViews runs.
        DeviceSetupHelper.getInstance().init(FacebookSdk.getApplicationContext());
        DeviceSetupHelper.getInstance().start();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_keep_1);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_add_keep_1, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
