package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydedex.CloudTest;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.stubs.device.WifiCamera;
import com.cydedex.stubs.server.AddRoutes;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.support.util.DeviceSearcher;
import com.zmodo.wifi.SmartLink;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the add flows rest on: a camera joins Wi-Fi through SmartLink only with the right
 * password and then waits in the cloud's adding list; adding it puts it under the user; the LAN
 * search tells bound devices apart.
 */
public class AddRulesTest extends CloudTest {

    @Test
    public void smartLinkCameraJoinsAndIsAdded() throws Exception {
        CloudServer.Account me = signIn("kit@example.com", "secret12");
        WifiCamera camera = new WifiCamera("CAM001", 2, "Home", "wifi-pass", cloud.port()).start();
        try {
            final List<AddDevInfo> found = new ArrayList<>();
            SmartLink.start("Home", "wrong", (code, devices) -> found.addAll(devices));
            Thread.sleep(1500);
            settle();
            assertTrue(found.isEmpty());
            assertFalse(camera.joined);

            SmartLink.start("Home", "wifi-pass", (code, devices) -> {
                found.clear();
                found.addAll(devices);
            });
            waitFor(() -> !found.isEmpty());
            SmartLink.stop();
            assertEquals("CAM001", found.get(0).device_id);

            final List<AddingDeviceItem> adding = new ArrayList<>();
            DeviceApi.requestAddingDeviceList(true, (result, data, count) -> adding.addAll(data));
            waitFor(() -> !adding.isEmpty());
            assertEquals("CAM001", adding.get(0).physical_id);

            final int[] added = {-1};
            DeviceApi.addDevice(true, "CAM001", 2, (result, json) -> added[0] = result);
            waitFor(() -> added[0] != -1);
            assertEquals(0, added[0]);
            assertEquals("CAM001", DeviceRoutes.of(cloud).devicesOf(me).get(0).optString("physical_id"));
            assertTrue(AddRoutes.of(cloud).adding.isEmpty());
        } finally {
            SmartLink.stop();
            camera.stop();
        }
    }

    @Test
    public void lanSearchTellsBoundDevices() throws Exception {
        WifiCamera kit = new WifiCamera("KIT1", 1, "Home", "pw", cloud.port()).start();
        kit.bindStatus = 1;
        try {
            final List<AddDevInfo> found = new ArrayList<>();
            new DeviceSearcher().searchLan(devices -> found.addAll(devices));
            waitFor(() -> !found.isEmpty());
            assertTrue(found.get(0).hasBind());
            assertTrue(found.get(0).isNvr());
        } finally {
            kit.stop();
        }
    }
}
