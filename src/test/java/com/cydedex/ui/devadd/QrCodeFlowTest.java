/*
 * Walks the QR code add flow from the menu to the cloud for a signed-in account on Wi-Fi "Home".
 * It taps through the setup pages, asserting each page's fragment, and types the Wi-Fi password.
 * It then hands the pixels of the code on the last page to two QrCamera objects, one holding a
 * different password and one holding the typed one. Once the code is read, the flow reaches the
 * device list, and the submit puts the camera under the account, which is checked through
 * DeviceRoutes on the cloud server.
 */
package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.cydedex.R;
import com.cydedex.stubs.device.QrCamera;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.ui.devadd.qrcode.PowerUpFragment;
import com.cydedex.ui.devadd.qrcode.PressSetupFragment;
import com.cydedex.ui.devadd.qrcode.WifiPasswordFragment;
import com.cydedex.ui.devadd.qrcode.WifiQrCodeFragment;
import com.cydedex.ui.devadd.qrcode.WifiSsidFragment;

import org.junit.Test;

/**
 * QR code v2, from the add-device menu to the camera on the user's account: the camera
 * reads the QR code the app shows and joins only with the right password.
 */
public class QrCodeFlowTest extends AddFlowTest {

    @Test
    public void cameraReadsTheCodeAndIsAdded() throws Exception {
        CloudServer.Account me = signIn("qr@example.com", "secret12");
        onWifi("Home");
        openMenu(R.id.item_qr_code);
        assertTrue(page() instanceof PowerUpFragment);
        click(R.id.tv_next);
        click(R.id.tv_next);
        assertTrue(page() instanceof WifiSsidFragment);
        click(R.id.btn_next);
        assertTrue(page() instanceof WifiPasswordFragment);
        type(page().getView(), R.id.input_password, "wifi-pass");
        click(R.id.btn_next);
        assertTrue(page() instanceof PressSetupFragment);
        click(R.id.btn_next);
        assertTrue(page() instanceof WifiQrCodeFragment);

        // The code is read back from the ImageView's BitmapDrawable, and getPixels fills the array
        // row by row with a stride of the width, so a 300 by 300 code would give 90000 ints.
        Bitmap code = ((BitmapDrawable) ((ImageView) page().getView().findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // A camera whose own password differs from the one in the code must not read it; the same
        // pixels then succeed with "wifi-pass", the password typed on the password page.
        assertFalse(new QrCamera("CAMQR", 2, "Home", "other-pass", cloud.port()).readQrCode(pixels, code.getWidth(), code.getHeight()));
        assertTrue(new QrCamera("CAMQR", 2, "Home", "wifi-pass", cloud.port()).readQrCode(pixels, code.getWidth(), code.getHeight()));

        waitFor(() -> page() instanceof DeviceListFragment);
        click(R.id.btn_submit);
        // The account's device list is polled until the submit reaches the cloud; index 0 is then
        // expected to be the QR camera.
        waitFor(() -> !DeviceRoutes.of(cloud).devicesOf(me).isEmpty());
        assertEquals("CAMQR", DeviceRoutes.of(cloud).devicesOf(me).get(0).optString("physical_id"));
    }
}
