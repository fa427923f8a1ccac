package com.cydedex.ui.media.multichannel;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.library.ui.BaseActivity;

/**
 * The multi-camera page of "device_item": four channels at once, the page that holds "channel".
 */
public class MultiCameraPlayActivity extends BaseActivity {

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_standard);
        DeviceItem device = getSerializeFromExtra("device_item");
        int channel = getIntFromExtra("channel", 0);
        setTitle(device.getDeviceName());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                    MultiCameraLiveFragment.newInstance(device, channel / 4, channel % 4)).commitNow();
        }
    }

    /** True when the page itself handled Back; it does not. */
    public boolean handleBackPressed() {
        return false;
    }
}
