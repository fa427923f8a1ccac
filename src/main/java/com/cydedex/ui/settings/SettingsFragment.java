/*
 * Shows two rows. Home setting opens HomeSettingActivity, and About opens AboutFragment through
 * startFragment. Any other clicked view does nothing.
 */
package com.cydedex.ui.settings;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The app's settings, opened from the Me page: the home page's background and place, and About.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_settings);
        // Only these two rows get this fragment as their click listener.
        findViewById(R.id.item_home_setting).setOnClickListener(this);
        findViewById(R.id.item_about).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_home_setting) {
            startActivity(new Intent(context, HomeSettingActivity.class));
        } else if (v.getId() == R.id.item_about) {
            // AboutFragment is started with no arguments.
            startFragment(AboutFragment.class, null);
        }
    }
}
