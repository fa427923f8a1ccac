package com.cydedex.ui.media;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;

/**
 * A camera's player: live view or playback of "device_item" on "channel", by "play_mode" (0 live,
 * 2 playback from "start_time", in ms). The media job plays the video here.
 */
public class CameraPlayActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.common_toolbar);
        setTitle(R.string.title_camera_play);
    }
}
