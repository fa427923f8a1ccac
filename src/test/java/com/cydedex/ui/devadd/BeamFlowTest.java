/*
 * Runs the Beam/Zink wireless add flow against an ApCamera stub serving its access point on a
 * local port, with the phone reported on a ZMD_SAP network. The @Before step starts the stub and
 * stores its address under key_ap_device_host, and @After stops it. openWifiInput opens
 * BeamAddFragment with a status marked both Zink and Beam and moves on to the Wi-Fi input page.
 * One test submits the network and password the camera was built with and follows the flow until
 * the cloud lists the camera under the account; the other submits a short password and checks the
 * camera got nothing.
 */
package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cydedex.R;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.stubs.device.ApCamera;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.ui.devadd.AddDeviceFragment2.AddDeviceStatus;
import com.cydedex.ui.devadd.wifi.AutoWifiInputFragment;
import com.cydedex.ui.devadd.wifi.BeamAddFragment;
import com.cydedex.ui.devadd.wifi.ConnectSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Beam / Zink, from its first page, with the phone on the camera's own access point, to the
 * camera on the user's account; a too short password is caught before anything goes to the camera.
 */
public class BeamFlowTest extends AddFlowTest {

    private ApCamera camera;

    @Before
    public void cameraAp() throws Exception {
        // Home and wifi-pass-1 given here are the values the success test types, so the camera can
        // join.
        camera = new ApCamera("BEAM1", 2, "Home", "wifi-pass-1", cloud.port()).startAp();
        // The flow's requests to the camera go to this host, built from the stub's own port.
        GlobalPrefs.putString("key_ap_device_host", "http://127.0.0.1:" + camera.port());
        onWifi("ZMD_SAP_01");
    }

    @After
    public void cameraOff() {
        camera.stopAp();
    }

    private void openWifiInput() {
        AddDeviceStatus status = new AddDeviceStatus(AddDeviceStatus.ADD_TYPE_WIRELESS);
        status.isZink = true;
        status.isAddBeam = true;
        openFlow(BeamAddFragment.class, status);
        // Next on the Beam page leads straight to the Wi-Fi input page.
        click(R.id.btn_next);
        assertTrue(page() instanceof AutoWifiInputFragment);
        // the networks the camera sees have come
        waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cameraTakesTheWifiAndIsAdded() {
        CloudServer.Account me = signIn("beam@example.com", "secret12");
        openWifiInput();
        type(page().getView(), R.id.edit_ssid, "Home");
        type(page().getView(), R.id.edit_password, "wifi-pass-1");
        // Submitting sends the Wi-Fi settings to the camera stub, which sets joined once it takes
        // them.
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof ConnectSuccessFragment);
        assertTrue(camera.joined);
        click(R.id.btn_next);
        waitFor(() -> page() instanceof DeviceListFragment);
        click(R.id.btn_submit);
        // The bind lands on the cloud stub after the click returns, so the test waits for the
        // account's list to fill before reading its first entry.
        waitFor(() -> !DeviceRoutes.of(cloud).devicesOf(me).isEmpty());
        assertEquals("BEAM1", DeviceRoutes.of(cloud).devicesOf(me).get(0).optString("physical_id"));
    }

    @Test
    public void shortPasswordStaysOnTheInput() {
        signIn("beam2@example.com", "secret12");
        openWifiInput();
        type(page().getView(), R.id.edit_ssid, "Home");
        type(page().getView(), R.id.edit_password, "short");
        click(R.id.btn_submit);
        settle();
        assertTrue(page() instanceof AutoWifiInputFragment);
        // The tip3 view turns visible and camera.configs stays 0: "short" (5 characters) is
        // rejected before any request reaches the camera.
        assertEquals(View.VISIBLE, page().getView().findViewById(R.id.tv_zink_wifi_input_tip3).getVisibility());
        assertEquals(0, camera.configs);
    }
}
