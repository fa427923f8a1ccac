package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.stubs.device.Hub;
import com.cydedex.stubs.server.AddRoutes;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * From the add-device menu: the CubeOne hub is found by the LAN search, bound from the result
 * list, and the sensor result page loads the user's devices with it.
 */
public class CubeOneTest extends AddFlowTest {

    private Hub hub;

    @After
    public void stopHub() {
        if (hub != null) hub.close();
    }

    @Test
    public void hubIsFoundAndBound() throws Exception {
        CloudServer.Account me = signIn("cube@example.com", "secret12");
        hub = new Hub("0A1B2C3D4E5F", "2.1.0.7").start();
        // the hub came online: it waits in the cloud to be bound
        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "0A1B2C3D4E5F").put("device_type", 30));

        openMenu(R.id.item_automatic);
        assertTrue(page() instanceof AddCubeOneFragment);
        int listed = cloud.received.get("/device/list").size();
        click(R.id.btn_search_cubeone);
        waitFor(() -> page() instanceof CubeOneResultFragment);

        ListView list = host.findViewById(R.id.scan_device_more_lv_list);
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.scan_device_item_iv_background).performClick();
        waitFor(() -> page() instanceof SensorResultFragment);

        JSONObject bound = DeviceRoutes.of(cloud).deviceOf(me.userId, "0A1B2C3D4E5F");
        assertEquals("0A1B2C3D4E5F", bound.getString("physical_id"));
        assertTrue(AddRoutes.of(cloud).adding.isEmpty());
        // the result page loads the user's devices, the hub among them
        waitFor(() -> cloud.received.get("/device/list").size() > listed);
    }

    @Test
    public void leavingTheSearchStopsIt() {
        signIn("cube@example.com", "secret12");
        openMenu(R.id.item_automatic);
        click(R.id.btn_search_cubeone);
        assertTrue(page() instanceof CubeOneSearchFragment);
        host.onBackPressed();
        settle();
        // past the search's 15 s: the app stays on the hub's page
        long end = System.currentTimeMillis() + 16000;
        while (System.currentTimeMillis() < end) settle();
        assertTrue(page() instanceof AddCubeOneFragment);
    }
}
