package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.R;

import org.junit.Test;

/**
 * The home tab's add entry opens the add-device menu (AddDeviceActivity), and each entry of
 * the menu opens its flow's first page.
 */
public class AddMenuTest extends MenuFlowTest {

    /** Taps the entries; returns the page they opened, then goes back to the menu. */
    private Fragment open(int... ids) {
        click(ids);
        waitFor(() -> !(page() instanceof AddDeviceFragment));
        Fragment opened = page();
        // back to the menu (some first pages ask before leaving)
        add.getSupportFragmentManager().popBackStackImmediate();
        settle();
        assertTrue(page() instanceof AddDeviceFragment);
        return opened;
    }

    @Test
    public void menuEntriesOpenTheirFlows() {
        Intent intent = openMenu(device("beam-1", "Beam", "device_type", 15));
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());

        assertTrue(open(R.id.item_zink) instanceof KeepFirstFragment);
        assertTrue(open(R.id.item_automatic) instanceof AddCubeOneFragment);
        assertTrue(open(R.id.item_automatic_new) instanceof com.cydedex.ui.devadd.steps.IpcCountFragment);
        assertTrue(open(R.id.item_qr_code) instanceof com.cydedex.ui.devadd.qrcode.PowerUpFragment);
        assertTrue(open(R.id.item_ezlink) instanceof com.cydedex.ui.devadd.ezlink.PowerUpFragment);
        assertTrue(open(R.id.item_smart_link, R.id.item_smart_link_smart_kits) instanceof PageNavigator);
        // no hub among the user's devices takes accessories: the failure page says so
        assertTrue(open(R.id.item_smart_link, R.id.item_smart_link_accessories) instanceof AddFailedFragment);
    }
}
