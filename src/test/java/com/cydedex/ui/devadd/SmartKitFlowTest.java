package com.cydedex.ui.devadd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.stubs.device.WifiCamera;

import org.junit.Test;

/**
 * Smart kit by SmartLink Wi-Fi, from the add-device menu: the user's kit answers the LAN
 * search, the user picks it and asks for one more camera, the app sends the Wi-Fi settings by
 * SmartLink, the camera joins and is added under the user.
 */
public class SmartKitFlowTest extends MenuFlowTest {

    @Test
    public void cameraJoinsByWifiAndIsAdded() throws Exception {
        openMenu(device("KIT7", "Kit", "device_type", 1, "channel_num", 4));
        WifiCamera kit = new WifiCamera("KIT7", 1, "KitNet", "kit-pass", cloud.port()).start();
        kit.bindStatus = 1;
        // the camera in setup mode comes after the search (the stand-ins share the LAN ports)
        WifiCamera camera = new WifiCamera("CAMK1", 2, "Home", "wifi-pass", cloud.port());
        try {
            click(R.id.item_smart_link, R.id.item_smart_link_smart_kits);
            waitFor(() -> page() instanceof SelectDeviceFragment);
            kit.stop();
            camera.start();
            kit = camera; // the one to stop at the end
            ListView list = (ListView) page().getView().findViewById(R.id.lv_device_list);
            shadowOf(list).populateItems();
            View row = null;
            for (int i = 0; i < list.getChildCount() && row == null; i++) row = list.getChildAt(i).findViewById(R.id.item_content);
            row.performClick();
            click(R.id.btn_submit);
            assertTrue(page() instanceof ContinueAddFragment);
            click(R.id.btn_continue);
            assertTrue(page() instanceof WifiConfigFragment);
            type(page().getView(), R.id.tv_wifi_password, "wifi-pass");
            click(R.id.btn_submit);
            assertTrue(page() instanceof WifiConnectFragment);
            waitFor(() -> page() instanceof DeviceListFragment);
            assertTrue(camera.joined);
            click(R.id.btn_submit);
            waitFor(() -> add.isFinishing());
            assertTrue(devices.device("CAMK1") != null);
        } finally {
            kit.stop();
        }
    }
}
