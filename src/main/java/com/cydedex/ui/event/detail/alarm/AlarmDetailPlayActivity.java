/*
 * Shows one alarm's video by reading the serialized alarm from the intent and placing an
 * AlarmVideoFragment for it in the standard container.
 */
package com.cydedex.ui.event.detail.alarm;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.data.AlarmItem;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.ui.event.playback.AlarmVideoFragment;

/**
 * One alarm's video: "extra_alarm_item" (of "device_item"), played by AlarmVideoFragment.
 */
public class AlarmDetailPlayActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_standard);
        setTitle(R.string.title_alarm_detail);
        AlarmItem alarm = (AlarmItem) getIntent().getSerializableExtra("extra_alarm_item");
        // Done only on a first creation, because after a recreation the fragment manager restores
        // the existing fragment, and adding another would stack a second player.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, AlarmVideoFragment.newInstance(alarm)).commitNow();
        }
    }
}
