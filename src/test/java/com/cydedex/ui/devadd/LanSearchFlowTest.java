package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.stubs.device.WifiCamera;

import org.junit.Test;

/**
 * A new-platform device by LAN search, from the add-device menu: the camera online on the
 * phone's network answers the search, the app lists it and adds it under the user.
 */
public class LanSearchFlowTest extends MenuFlowTest {

    @Test
    public void foundCameraIsAdded() throws Exception {
        openMenu();
        WifiCamera camera = new WifiCamera("CAMN1", 2, "Home", "pw", cloud.port()).start();
        try {
            camera.register();
            click(R.id.item_smart_link, R.id.item_smart_link_wireless_device);
            waitFor(() -> page() instanceof NewPlatformDevFragment);
            ListView list = (ListView) page().getView().findViewById(R.id.lv_device_list);
            assertEquals("CAMN1", list.getAdapter().getItem(0));
            click(R.id.btn_submit);
            waitFor(() -> add.isFinishing());
            assertTrue(devices.device("CAMN1") != null);
        } finally {
            camera.stop();
        }
    }
}
