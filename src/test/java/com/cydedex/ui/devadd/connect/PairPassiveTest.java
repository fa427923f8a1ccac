package com.cydedex.ui.devadd.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.stubs.device.PassiveSensor;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

/**
 * From a device's connected-devices page the user pairs a passive device: the describe page
 * puts the device in pairing mode, the connect page waits until the sensor set off near it shows
 * up in the cloud (after one wait that timed out and was tried again), and the result page closes
 * the flow.
 */
public class PairPassiveTest extends DevsetTest {

    @Test
    public void passiveSensorJoinsTheDevice() throws Exception {
        signIn(device("CAM9", "Porch", "device_type", 2));
        StandardActivity list = openPage(ConnectedDevicesFragment.class, item("CAM9"));
        assertTrue(list.findViewById(R.id.ll_no_dev).isShown());

        list.findViewById(R.id.btn_add).performClick();
        Intent describe = nextStarted(list);
        assertEquals(DeviceDescribeFragment.class, describe.getSerializableExtra("extra_fragment"));
        StandardActivity page = open(StandardActivity.class, describe);
        page.findViewById(R.id.tv_next).performClick();
        waitFor(() -> current(page) instanceof DeviceConnectFragment);

        // no sensor for five minutes: the describe page comes back to try again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> current(page) instanceof DeviceDescribeFragment);
        assertEquals(page.getString(R.string.try_again), ((TextView) page.findViewById(R.id.tv_next)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        page.findViewById(R.id.tv_next).performClick();
        waitFor(() -> current(page) instanceof DeviceConnectFragment);

        new PassiveSensor("PIR7", cloud.port()).pair("CAM9");
        waitFor(() -> current(page) instanceof ConnectResultFragment);
        JSONArray accessories = devices.device("CAM9").getJSONArray("passive_device");
        assertEquals("PIR7", accessories.getJSONObject(0).getString("physical_id"));

        page.findViewById(R.id.btn_done).performClick();
        assertTrue(page.isFinishing());
    }

    private static Fragment current(StandardActivity page) {
        return page.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
