/*
 * Checks that both Bluetooth pages tell a pivot camera on the LAN to turn Bluetooth on and then
 * open the phone's Bluetooth settings, and that a camera absent from the LAN ends in a dialog
 * instead. The two LAN tests share one helper that starts a LanDevice and stops it after each
 * test.
 */
package com.cydedex.ui.devset.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;

import com.cydedex.R;
import com.cydedex.stubs.device.LanDevice;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.junit.After;
import org.junit.Test;

/** Turns a pivot camera's Bluetooth on over the LAN, then opens the phone's Bluetooth settings. */
public class PivotBluetoothTest extends DevsetTest {

    private LanDevice camera;

    @After
    public void stopCamera() {
        // The camera is null in deviceNotOnTheLan, which starts none.
        if (camera != null) camera.stop();
    }

    /**
     * page is the fragment to host, and button is the id of its control that starts the Bluetooth
     * step.
     */
    private void turnsBluetoothOn(Class<? extends androidx.fragment.app.Fragment> page, int button) throws Exception {
        camera = new LanDevice("PT0000000001", "SD-P1", 1).start();
        signIn(device("PT0000000001", "Pivot", "device_type", 5));
        StandardActivity host = openPage(page, item("PT0000000001"));
        host.findViewById(button).performClick();
        waitFor(() -> camera.bluetoothOn);
        // A one-element array lets the lambda store the intent, since a lambda may only capture
        // effectively final locals.
        Intent[] next = {null};
        waitFor(() -> (next[0] = nextStarted(host)) != null);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, next[0].getAction());
    }

    @Test
    public void settingsPageTurnsBluetoothOn() throws Exception {
        turnsBluetoothOn(PivotBluetoothFragment.class, R.id.config_bluetooth_setting);
    }

    @Test
    public void guidePageTurnsBluetoothOn() throws Exception {
        turnsBluetoothOn(PivotBluetoothGuideFragment.class, R.id.tv_bluetooth_setting);
    }

    @Test
    public void deviceNotOnTheLan() throws Exception {
        signIn(device("PT0000000002", "Pivot", "device_type", 5));
        StandardActivity host = openPage(PivotBluetoothFragment.class, item("PT0000000002"));
        host.findViewById(R.id.config_bluetooth_setting).performClick();
        // A progress dialog shows while the page searches, so the wait skips it and stops at the
        // dialog that follows.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
