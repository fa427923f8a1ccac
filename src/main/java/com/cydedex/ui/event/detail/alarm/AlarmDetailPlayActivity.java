package com.cydedex.ui.event.detail.alarm;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;

/**
 * One alarm's details and video: "extra_alarm_item" of "device_item". The media job plays it here.
 */
public class AlarmDetailPlayActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.common_toolbar);
        setTitle(R.string.title_alarm_detail);
    }
}
