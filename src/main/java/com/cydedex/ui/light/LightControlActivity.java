package com.cydedex.ui.light;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;

/**
 * The host of a light's control pages ("extra_device_id"); the pages come with the light jobs.
 */
public class LightControlActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_standard);
        setTitle(getStringFromExtra("extra_device_id"));
    }
}
