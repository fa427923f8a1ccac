package com.cydedex.ui.light;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;

/**
 * The night light's manual mode (light_mode 0): the light goes on and off by hand, so the page
 * only says so.
 */
public class ManualModeFragment extends LightBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_night_light_set_manual, container, false);
    }
}
