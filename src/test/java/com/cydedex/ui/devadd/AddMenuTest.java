package com.cydedex.ui.devadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * J24: the home tab's add entry opens the add-device menu (AddDeviceActivity), and each entry of
 * the menu opens its flow's first page.
 */
public class AddMenuTest extends DevsetTest {

    private ActivityController<MainActivity> main;
    private ActivityController<AddDeviceActivity> addController;
    private AddDeviceActivity add;

    @After
    public void close() {
        if (addController != null) addController.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    private Fragment page() {
        return add.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Taps the entries; returns the page they opened, then goes back to the menu. */
    private Fragment open(int... ids) {
        for (int id : ids) {
            page().getView().findViewById(id).performClick();
            settle();
        }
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
        signIn(device("beam-1", "Beam", "device_type", 15));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        AddFlowTest.onWifi("Home");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> main.get().findViewById(R.id.btn_add_device) != null);
        main.get().findViewById(R.id.btn_add_device).performClick();
        Intent intent = nextStarted(main.get());
        assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());
        addController = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        add = addController.get();
        settle();
        assertTrue(page() instanceof AddDeviceFragment);
        // the menu has loaded the user's devices it may add onto
        waitFor(() -> cloud.received.containsKey("/device/list"));
        settle();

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
