/*
 * Shows the last screen of the add-device flow. Any click registered here, from the done button or
 * from the optional left text view, finishes the host activity.
 */
package com.cydedex.ui.devadd.connect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.widget.LoadingBtn;

public class ConnectResultFragment extends BaseFragment implements View.OnClickListener {

    private LoadingBtn doneButton;

    public static Fragment newInstance() {

        return new ConnectResultFragment();
    }

    @Override
    protected void initViews() {
        doneButton = (LoadingBtn)findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        // The layout may lack text_left, so the null check lets it work either way.
        if (findViewById(R.id.text_left) != null) findViewById(R.id.text_left).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {}

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {

        return inflater.inflate(R.layout.fragment_add_device_result, null);
    }

    @Override
    public void onClick(View v) {

        // Every registered view ends up here, so no view id is checked.
        activity.finish();
    }
}
