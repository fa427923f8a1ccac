package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cydedex.R;
import com.cydedex.stubs.device.LanKit;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.support.util.CryptoUtils;
import com.cydedex.ui.devadd.kit.AddTypeFragment;
import com.cydedex.ui.devadd.kit.KitSetupFragment;
import com.cydedex.ui.devadd.lan.ConnectPhoneTipFragment;
import com.cydedex.ui.devadd.lan.NameDevicesFragment;
import com.cydedex.ui.devadd.lan.SearchTimeoutFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * A wired kit over the LAN, from the home tab's add entry and the menu's kit entry: no kit
 * answers yet, so the kit's type page opens; the kit's search times out, the kit is plugged in,
 * searched again, its devices named (every name is asked for) and added under the user.
 */
public class KitLanFlowTest extends MenuFlowTest {

    private LanKit kit;

    @After
    public void stopKit() {
        if (kit != null) kit.stop();
    }

    @Test
    public void wiredKitIsSearchedNamedAndAdded() throws Exception {
        openMenu(device("CAM9", "Porch", "device_type", 2));
        click(R.id.item_smart_link);
        click(R.id.item_smart_link_smart_kits);
        waitFor(() -> page() instanceof AddTypeFragment);

        click(R.id.item_wired_device);
        assertTrue(page() instanceof ConnectPhoneTipFragment);
        click(R.id.tv_next);
        // not plugged in yet: the search times out after a minute; plugged in, it is tried again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(page() instanceof SearchTimeoutFragment);
        kit = new LanKit("NVR1", 2, cloud.port()).start();
        click(R.id.tv_try_again);
        waitFor(() -> page() instanceof NameDevicesFragment);
        // one naming page, whatever searches the back stack holds
        settle();
        FragmentManager pages = add.getSupportFragmentManager();
        int naming = 0;
        for (int i = 0; i < pages.getBackStackEntryCount(); i++) {
            if (NameDevicesFragment.class.getName().equals(pages.getBackStackEntryAt(i).getName())) naming++;
        }
        assertEquals(1, naming);

        // no names yet: the page asks for them and sends nothing
        click(R.id.tv_next);
        assertEquals("Please name every device", ShadowToast.getTextOfLatestToast());
        assertFalse(cloud.received.containsKey("/device/bind"));

        ListView list = page().getView().findViewById(R.id.lv_device_list);
        assertEquals(3, list.getAdapter().getCount());
        Map<String, String> names = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            EditText name = list.getChildAt(i).findViewById(R.id.edit_name);
            String id = name.getHint().toString().substring("ID: ".length());
            names.put(id, "Kit " + id);
            name.setText("Kit " + id);
        }
        assertEquals(3, names.size());
        type(page().getView(), R.id.edit_device_password, "kitpass");
        click(R.id.tv_next);
        waitFor(() -> page() instanceof KitSetupFragment);

        CloudServer.Account me = cloud.accounts.get(cloud.accounts.size() - 1);
        Map<String, JSONObject> mine = new HashMap<>();
        for (JSONObject device : devices.devicesOf(me)) mine.put(device.optString("physical_id"), device);
        for (String id : new String[]{"NVR1", "NVR1-1", "NVR1-2"}) {
            assertEquals("Kit " + id, mine.get(id).optString("device_name"));
            assertEquals(CryptoUtils.encode("kitpass"), mine.get(id).optString("local_pwd"));
        }

        // back on the kit's type page: the wired kit is installed, and Done hands the devices back
        click(R.id.tv_done);
        assertTrue(page() instanceof AddTypeFragment);
        assertEquals("Wired kit installed", ((TextView) page().getView().findViewById(R.id.tv_wired_device)).getText().toString());
        page().onOptionsItemSelected(new RoboMenuItem(15));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
    }
}
