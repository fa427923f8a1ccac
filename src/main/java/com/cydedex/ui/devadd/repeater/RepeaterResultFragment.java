/*
 * Shows how many devices joined the repeater and closes the add-device activity when the button is
 * pressed. The number is the repeater's device_channel minus returnStatus.oldDeviceChannel.
 * WifiConnectFragment refreshes that repeater entry before opening this screen. For example, with
 * device_channel 5 and oldDeviceChannel 2, the tip shows 3. finishActivity is overridden to post
 * an event before finishing.
 */
package com.cydedex.ui.devadd.repeater;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.ui.devadd.AddDeviceFragment2;

/**
 * 扩展器配对结果展示
 */
public class RepeaterResultFragment extends AddDeviceFragment2 implements View.OnClickListener
{
    private TextView tipsText;
    private View submitButton;

    public static RepeaterResultFragment newInstance(AddDeviceStatus status)
    {
        RepeaterResultFragment f = new RepeaterResultFragment();
        Bundle b = new Bundle();
        b.putSerializable("status_info", status);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void finishActivity()
    {
        // Posts EventMessage 308 before finish(), so both this button and any base-class call to
        // finishActivity send the event.
        EventBus.post(new EventMessage(308));
        getActivity().finish();
    }

    @Override
    protected void initViews()
    {
        tipsText = (TextView) findViewById(R.id.tv_tips);
        submitButton = findViewById(R.id.btn_submit);
        // Reads repeaterList.get(0), so the list must hold the refreshed repeater at index 0.
        tipsText.setText(getString(R.string.txt_tips_succeed_to_find, returnStatus.repeaterList.get(0).device_channel - returnStatus.oldDeviceChannel));
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container)
    {
        return View.inflate(context, R.layout.fragment_repeater_ipc_result, null);
    }

    @Override
    public void onClick(View v)
    {
        // Goes through the overridden finishActivity, so the event is posted on this path too.
        finishActivity();
    }

}
