/*
 * Lets the user choose how many devices to set up, from 1 to 255 and starting at 1. Once the
 * choice is submitted, the number is stored in the shared add-device status and the Wi-Fi
 * configuration step opens with it. initViews shows the current count and attaches one shared
 * click listener to the plus, minus and submit views. The listener clamps the value and rewrites
 * the text after each change.
 */
package com.cydedex.ui.devadd.ezlink;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.AddDeviceFragment2;

@SuppressLint("ValidFragment")
public class IpcCountFragment extends AddDeviceFragment2 {

    private View submitButton;
    private View plusButton;
    private View minusButton;
    private TextView countText;

    /**
     * Puts the status under the "status_info" argument key, the same key the other steps in this
     * flow use.
     */
    public static IpcCountFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        IpcCountFragment f = new IpcCountFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_ipc_count, null);
    }

    @Override
    protected void initViews() {
        submitButton = findViewById(R.id.btn_submit);
        plusButton = findViewById(R.id.iv_plus);
        minusButton = findViewById(R.id.iv_minus);
        countText = (TextView) findViewById(R.id.tv_count);
        // The text is filled from the field so that the first display matches the starting count
        // of 1.
        countText.setText("" + count);
        submitButton.setOnClickListener(clickListener);
        plusButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    private int count = 1;
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_submit:
                    // The count is stored on returnStatus before moving on because
                    // WifiConnectFragment compares the number of found devices against
                    // totalDeviceCount to decide when to stop scanning.
                    returnStatus.totalDeviceCount = count;
                    startFragment(WifiConfigFragment.newInstance(returnStatus, count), true);
                    break;
                case R.id.iv_minus:
                    // Lower bound: at 1 a minus press is ignored, so count never drops below 1 and
                    // the text is left unchanged.
                    if (1 < count) {
                        count--;
                        countText.setText("" + count);
                    }
                    break;
                case R.id.iv_plus:
                    // Upper bound: at 255 a plus press is ignored, so 254 becomes 255 and further
                    // presses keep it there.
                    if (count < 255) {
                        count++;
                        countText.setText("" + count);
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
