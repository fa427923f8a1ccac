package com.cydedex.ui.scene;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.data.device.DeviceItem;
import com.cydedex.ui.activity.StandardActivity;

/**
 * A hub's scene modes: SceneModeSetFragment in its own host.
 */
public class SceneModeActivity extends StandardActivity {

    /** Opens the hub's modes; the result comes back to from's onActivityResult. */
    public static void startForResult(DeviceItem hub, Fragment from, Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SceneModeActivity.class);
        intent.putExtra("extra_fragment", SceneModeSetFragment.class);
        intent.putExtra("device_item", hub);
        from.startActivityForResult(intent, requestCode);
    }
}
