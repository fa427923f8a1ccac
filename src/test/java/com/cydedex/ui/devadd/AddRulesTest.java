package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydedex.CloudTest;
import com.cydedex.api.DeviceApi;
import com.cydedex.data.base.JsonItem;
import com.cydedex.data.device.AddDevInfo;
import com.cydedex.data.device.AddingDeviceItem;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.stubs.device.WifiCamera;
import com.cydedex.stubs.server.AddRoutes;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.support.util.DeviceSearcher;
import com.zmodo.wifi.SmartLink;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the add flows rest on: a camera joins Wi-Fi through SmartLink only with the right
 * password and then waits in the cloud's adding list; adding it puts it under the user; a
 * repeater opened to cameras takes those that name it; the LAN search tells bound devices apart.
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
    public void repeaterTakesTheCamerasThatNameIt() throws Exception {
        CloudServer.Account me = signIn("rep@example.com", "secret12");
        DeviceRoutes.of(cloud).addDevice(me, new JSONObject().put("physical_id", "REP1").put("device_type", 30));
        final int[] answer = {-1};
        DeviceApi.setRepeaterDeviceCount(true, 1, "REP1",
                (DeviceCallbacks.JsonListCallback<JsonItem>) (result, data, message) -> answer[0] = result);
        waitFor(() -> answer[0] != -1);
        assertEquals(0, answer[0]);

        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "CAM2").put("device_type", 2).put("hub", "REP1"));
        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "CAM3").put("device_type", 2).put("hub", "REP1"));
        assertEquals(1, DeviceRoutes.of(cloud).deviceOf(me.userId, "REP1").optInt("device_channel"));
        assertEquals("CAM2", DeviceRoutes.of(cloud).devicesOf(me).get(1).optString("physical_id"));
        // the second camera came after the count was reached: it waits to be added
        assertEquals("CAM3", AddRoutes.of(cloud).adding.get(0).optString("physical_id"));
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
