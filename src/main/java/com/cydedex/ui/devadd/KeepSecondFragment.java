/*
 * Second step of the same flow. It uses the first step's title string and continue-button id with
 * its own layout, and opens AddKeep3Fragment when continue is tapped.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

public class KeepSecondFragment extends BaseFragment {
    private TextView keepContinueButton;

    public static KeepSecondFragment newInstance() {
        KeepSecondFragment fragment = new KeepSecondFragment();
        return fragment;
    }

    @Override
    protected void initViews() {
        keepContinueButton = (TextView) findViewById(R.id.btn_keep_continu);
        keepContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false, as KeepFirstFragment does when opening this screen, unlike the
                // true used by the add menu.
                startFragment(AddKeep3Fragment.newInstance(), false);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setTitle(R.string.title_keep_1);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_add_keep_2, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
