package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cydedex.R;
import com.cydedex.stubs.device.UsbCamera;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;

/**
 * From the add-device menu: a camera plugged in by USB is given the phone's Wi-Fi over the
 * USB link, comes online, and is added to the user's devices; the host closes with RESULT_OK.
 */
public class UsbFlowTest extends AddFlowTest {

    private UsbCamera camera;

    @After
    public void unplug() {
        if (camera != null) camera.unplug();
    }

    @Test
    public void cameraJoinsWifiOverUsbAndIsAdded() throws Exception {
        CloudServer.Account me = signIn("usb@example.com", "secret12");
        onWifi("Home");
        camera = new UsbCamera("00AA11BB22CC", "Home", "wifi-pass", cloud.port()).plugIn();

        openMenu(R.id.item_zink);
        assertTrue(page() instanceof KeepFirstFragment);
        click(R.id.btn_keep_continu);
        assertTrue(page() instanceof KeepSecondFragment);
        click(R.id.btn_keep_continu);
        assertTrue(page() instanceof AddKeep3Fragment);
        // the phone is on Wi-Fi and the camera's USB link opens: the page offers to go on
        waitFor(() -> page().getView().findViewById(R.id.btn_keep_continu).getVisibility() == View.VISIBLE);
        click(R.id.btn_keep_continu);
        assertTrue(page() instanceof AddKeep4Fragment);

        type(page().getView(), R.id.et_fragment4_10b_input_wifi_pwd, "wifi-pass");
        click(R.id.btn_keep_continu);
        assertTrue(page() instanceof UsbInstallFragment);

        waitFor(() -> host.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(host).getResultCode());
        assertNotNull(DeviceRoutes.of(cloud).deviceOf(me.userId, "ISA00AA11BB22CC"));
    }
}
