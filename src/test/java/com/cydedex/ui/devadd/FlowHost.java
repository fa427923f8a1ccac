package com.cydedex.ui.devadd;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.ui.fragment.BaseFragmentActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-only host of an add flow: the base AddDeviceActivity extends, showing the first page as it
 * will (extra_fragment, status_info).
 */
public class FlowHost extends BaseFragmentActivity {

    public static Intent intent(Class<? extends Fragment> firstPage) {
        return new Intent(RuntimeEnvironment.getApplication(), FlowHost.class).putExtra("extra_fragment", firstPage);
    }

    /** The page showing. */
    public Fragment page() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
