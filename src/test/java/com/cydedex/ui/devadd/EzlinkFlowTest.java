/*
 * Walks the Ezlink add flow from the menu's Ezlink entry through the power-up, camera count, Wi-Fi
 * settings and QR pages, then hands the QR bitmap the app drew to a QrCamera stub. The stub is
 * built with Home and wifi-pass, the network the phone reports and the password typed. After the
 * stub reads the code the flow reaches the device list, and its submit puts the camera under the
 * signed-in account.
 */
package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.cydedex.R;
import com.cydedex.stubs.device.QrCamera;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.ui.devadd.ezlink.IpcCountFragment;
import com.cydedex.ui.devadd.ezlink.PowerUpFragment;
import com.cydedex.ui.devadd.ezlink.QrCodeFragment;
import com.cydedex.ui.devadd.ezlink.WifiConfigFragment;
import com.cydedex.ui.devadd.ezlink.WifiConnectFragment;

import org.junit.Test;

/**
 * Ezlink, from the add-device menu to the camera on the user's account: the camera reads
 * the QR code the app shows, joins, and is heard on the LAN while the app waits.
 */
public class EzlinkFlowTest extends AddFlowTest {

    @Test
    public void cameraReadsTheCodeAndIsAdded() throws Exception {
        CloudServer.Account me = signIn("ez@example.com", "secret12");
        // The phone reports Home, the same network name the camera stub is given below.
        onWifi("Home");
        openMenu(R.id.item_ezlink);
        assertTrue(page() instanceof PowerUpFragment);
        ((ViewPager) page().getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // The pager is moved to its second item before its next is tapped.
        settle();
        click(R.id.tv_next);
        assertTrue(page() instanceof IpcCountFragment);
        click(R.id.btn_submit);
        assertTrue(page() instanceof WifiConfigFragment);
        type(page().getView(), R.id.tv_wifi_password, "wifi-pass");
        click(R.id.tv_next);
        assertTrue(page() instanceof QrCodeFragment);
        ImageView image = page().getView().findViewById(R.id.iv_qrcode);
        // The code is drawn after the page opens, so the test waits for a drawable before copying
        // it.
        waitFor(() -> image.getDrawable() != null);
        Bitmap code = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One int per pixel, copied row by row with the width as stride; a 300 by 300 code gives
        // 90000 ints, passed with its width and height.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());

        // The camera reads the code only once the app is on the connect page, where the app waits
        // for it.
        click(R.id.tv_next);
        assertTrue(page() instanceof WifiConnectFragment);
        // readQrCode must report that the stub took the code.
        assertTrue(new QrCamera("CAMEZ", 2, "Home", "wifi-pass", cloud.port()).readQrCode(pixels, code.getWidth(), code.getHeight()));
        waitFor(() -> page() instanceof DeviceListFragment);
        click(R.id.btn_submit);
        // The bind reaches the cloud stub after the click, so the test waits for the account's
        // device list to fill, then checks its first entry is CAMEZ.
        waitFor(() -> !DeviceRoutes.of(cloud).devicesOf(me).isEmpty());
        assertEquals("CAMEZ", DeviceRoutes.of(cloud).devicesOf(me).get(0).optString("physical_id"));
    }
}
