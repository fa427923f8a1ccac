package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydedex.R;
import com.cydedex.stubs.device.WifiCamera;
import com.cydedex.stubs.server.AddRoutes;
import com.cydedex.ui.devadd.repeater.RepeaterResultFragment;

import org.json.JSONObject;
import org.junit.Test;

/**
 * Cameras onto a repeater or hub, from the add-device menu: the app opens the user's
 * repeater (or hub) to the number of cameras chosen, waits for them, and they end up under the
 * user.
 */
public class RepeaterFlowTest extends MenuFlowTest {

    @Test
    public void camerasJoinTheRepeaterAndAreAdded() throws Exception {
        openMenu(device("BEAM1", "Beam", "device_type", 15));
        click(R.id.item_automatic_new);
        assertTrue(page() instanceof com.cydedex.ui.devadd.steps.IpcCountFragment);
        click(R.id.btn_submit);
        waitFor(() -> page() instanceof com.cydedex.ui.devadd.steps.WifiConnectFragment);
        int pages = add.getSupportFragmentManager().getBackStackEntryCount();
        // two cameras come online on the repeater's network, though one was asked for
        new WifiCamera("CAMR1", 2, "Home", "pw", cloud.port()).register();
        new WifiCamera("CAMR2", 2, "Home", "pw", cloud.port()).register();
        waitFor(() -> page() instanceof DeviceListFragment);
        // one list page, however many cameras one answer brought
        assertEquals(pages + 1, add.getSupportFragmentManager().getBackStackEntryCount());
        click(R.id.btn_submit);
        waitFor(() -> add.isFinishing());
        assertTrue(devices.device("CAMR1") != null);
        // the other camera still waits to be added
        assertEquals("CAMR2", AddRoutes.of(cloud).adding.get(0).optString("physical_id"));
    }

    @Test
    public void camerasJoinTheHub() throws Exception {
        openMenu(device("HUB1", "Hub", "device_type", 30));
        click(R.id.item_automatic_new, R.id.iv_plus, R.id.btn_submit);
        waitFor(() -> page() instanceof com.cydedex.ui.devadd.repeater.WifiConnectFragment);
        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "CAMH1").put("device_type", 2).put("hub", "HUB1"));
        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "CAMH2").put("device_type", 2).put("hub", "HUB1"));
        AddRoutes.of(cloud).register(new JSONObject().put("physical_id", "CAMH3").put("device_type", 2).put("hub", "HUB1"));
        waitFor(() -> page() instanceof RepeaterResultFragment);
        assertEquals(2, devices.device("HUB1").optInt("device_channel"));
        assertTrue(devices.device("CAMH1") != null && devices.device("CAMH2") != null);
        // the third came after the two asked for: it waits to be added
        assertEquals("CAMH3", AddRoutes.of(cloud).adding.get(0).optString("physical_id"));
        click(R.id.btn_submit);
        assertTrue(add.isFinishing());
    }
}
