package com.cydedex.ui.devadd;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydedex.CloudTest;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.stubs.device.WifiCamera;
import com.cydedex.stubs.server.AddRoutes;
import com.zmodo.wifi.SmartLink;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule the add flows rest on that their job tests do not show: a camera in setup mode
 * ignores SmartLink settings with a wrong password.
 */
public class AddRulesTest extends CloudTest {

    @Test
    public void smartLinkCameraIgnoresAWrongPassword() throws Exception {
        WifiCamera camera = new WifiCamera("CAM001", 2, "Home", "wifi-pass", cloud.port()).start();
        try {
            final List<AddDevInfo> found = new ArrayList<>();
            SmartLink.start("Home", "wrong", (code, devices) -> found.addAll(devices));
            Thread.sleep(1500);
            settle();
            assertTrue(found.isEmpty());
            assertFalse(camera.joined);
            assertTrue(AddRoutes.of(cloud).adding.isEmpty());
        } finally {
            SmartLink.stop();
            camera.stop();
        }
    }
}
