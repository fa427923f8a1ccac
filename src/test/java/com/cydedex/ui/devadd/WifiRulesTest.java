/*
 * Checks three rules below the Wi-Fi add flows, driving their pieces directly rather than going
 * through the menu. The access-point case points GlobalPrefs at an ApCamera's local port and calls
 * DeviceApi2.sendWifiConfig, whose callback result is expected to be 0 only for the right
 * password. The QR case encodes a code itself and starts Ezlink to collect the ids it reports. The
 * Beam case opens BeamAddFragment through openFlow while the phone is on its home Wi-Fi. Cloud
 * state is read from AddRoutes on the shared cloud server.
 */
package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.cydedex.R;
import com.cydedex.api.DeviceApi2;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.stubs.device.ApCamera;
import com.cydedex.stubs.device.QrCamera;
import com.cydedex.stubs.server.AddRoutes;
import com.cydedex.ui.devadd.wifi.BeamAddFragment;
import com.zmodo.wifi.Ezlink;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import common.barcode.qrcode.encoder.QrCodeEncoder;

/**
 * The rules the Wi-Fi flows rest on: a camera joins only with its network's right password
 * (through its access point or a QR code) and only then waits in the cloud's adding list or is
 * heard by Ezlink; the Beam flow goes on only with the phone on the camera's access point.
 */
public class WifiRulesTest extends AddFlowTest {

    @Test
    public void accessPointCameraTakesOnlyTheRightPassword() throws Exception {
        signIn("ap@example.com", "secret12");
        ApCamera camera = new ApCamera("BEAM2", 2, "Home", "wifi-pass-1", cloud.port()).startAp();
        try {
            GlobalPrefs.putString("key_ap_device_host", "http://127.0.0.1:" + camera.port());
            // Integer.MIN_VALUE marks "no answer yet", since any result, including 0, is a real
            // answer; the one-element array lets the lambda write it.
            final int[] answer = {Integer.MIN_VALUE};
            DeviceApi2.sendWifiConfig("Home", "wrong-pass", 1, (result, json) -> answer[0] = result);
            waitFor(() -> answer[0] != Integer.MIN_VALUE);
            // Any nonzero result counts as a refusal: the camera must stay off the network and the
            // cloud's adding list must stay empty.
            assertNotEquals(0, answer[0]);
            assertFalse(camera.joined);
            assertTrue(AddRoutes.of(cloud).adding.isEmpty());

            // The marker is reset so that the wait below sees the second answer, not the first.
            answer[0] = Integer.MIN_VALUE;
            DeviceApi2.sendWifiConfig("Home", "wifi-pass-1", 1, (result, json) -> answer[0] = result);
            waitFor(() -> answer[0] != Integer.MIN_VALUE);
            assertEquals(0, answer[0]);
            assertEquals("BEAM2", AddRoutes.of(cloud).adding.get(0).optString("physical_id"));
        } finally {
            camera.stopAp();
        }
    }

    @Test
    public void ezlinkHearsOnlyCamerasThatJoined() throws Exception {
        // The text puts the SSID first, the password second, then two further lines; only a camera
        // holding "wifi-pass" for "Home" should accept it.
        Bitmap code = QrCodeEncoder.encodeToBitmap("Home\nwifi-pass\n1\n1", 300, 300, null);
        int[] pixels = new int[300 * 300];
        code.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        final List<String> heard = new ArrayList<>();
        // The listener clears and refills the list on each report, so heard holds only the latest
        // set of device ids.
        Ezlink.start((code1, devices) -> {
            heard.clear();
            for (com.cydedex.data.device.AddDevInfo d : devices) heard.add(d.device_id);
        });
        try {
            assertFalse(new QrCamera("Q1", 2, "Home", "other", cloud.port()).readQrCode(pixels, 300, 300));
            assertTrue(new QrCamera("Q2", 2, "Home", "wifi-pass", cloud.port()).readQrCode(pixels, 300, 300));
            waitFor(() -> !heard.isEmpty());
            // Q1 never joined, so the latest report lists Q2 alone.
            assertEquals("[Q2]", heard.toString());
        } finally {
            Ezlink.stop();
        }
    }

    @Test
    public void beamNeedsThePhoneOnTheCamerasAccessPoint() {
        onWifi("Home");
        // The phone stays on "Home" rather than the camera's access point, so tapping next must
        // leave the page in place and show a dialog.
        openFlow(BeamAddFragment.class, new AddDeviceFragment2.AddDeviceStatus(0));
        click(R.id.btn_next);
        assertTrue(page() instanceof BeamAddFragment);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
