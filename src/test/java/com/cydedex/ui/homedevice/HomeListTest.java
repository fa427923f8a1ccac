/*
 * Signs in with seven devices, opens MainActivity and waits for the home list to hold six rows. It
 * then taps one part of each row and checks which screen or fragment the started intent names.
 * openHome stores the activity controller in a field that both tap and closeMain use, so openHome
 * must run before tap. closeMain pauses, stops and destroys the controller after each test.
 */
package com.cydedex.ui.homedevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.manager.DeviceManager;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.devset.DevsetTest;
import com.cydedex.ui.devset.DeviceMonitorFragment;
import com.cydedex.ui.devset.DeviceSettingFragment;
import com.cydedex.ui.devset.KeyPadListFragment;
import com.cydedex.ui.devset.SettingFragmentK;
import com.cydedex.ui.devset.SirenSettingFragment;
import com.cydedex.ui.media.CameraPlayActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Home device list: the cloud's devices on MainActivity's home tab, each kind's tap. */
public class HomeListTest extends DevsetTest {

    /**
     * Null until openHome runs; closeMain checks for null so that tests which never open home pass
     * teardown.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /** MainActivity on its home tab, once the list holds the cloud's devices. */
    protected ListView openHome(int count) {
        // Grants the permissions before setup so that MainActivity starts with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        // setup() takes the activity through create, start and resume, so the home tab is live
        // when the wait begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Returns false while the view or its adapter is missing, so the wait ends only when the
        // row count equals count exactly.
        waitFor(() -> {
            ListView list = controller.get().findViewById(R.id.list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return controller.get().findViewById(R.id.list_view);
    }

    /** Taps the part partId of row position, as the user does; returns the screen it opened. */
    protected Intent tap(ListView list, int position, int partId) {
        // Builds a fresh row from the adapter with no recycled view; clicks on its parts reach the
        // listeners the adapter set.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(partId).performClick();
        // Waits until a start is queued; nextStarted then takes it off the queue, so the next tap
        // sees only its own intent.
        waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return nextStarted(controller.get());
    }

    @Test
    public void homeListOpensEachKind() {
        signIn(device("cam-15", "Porch", "device_type", 15),
                device("cam-0", "Hall", "device_type", 0),
                device("siren-1", "Siren", "device_type", 307),
                device("keypad-1", "Keypad", "device_type", 308),
                device("fob-1", "Fob", "device_type", 302),
                device("cube-1", "Cube", "device_type", 104),
                device("guest-1", "Guest hub", "device_type", 30));
        // Seven devices are signed in, but the list is expected to hold six rows.
        ListView list = openHome(6);
        assertEquals("Porch", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.tv_device_name)).getText().toString());
        Intent settings = tap(list, 0, R.id.ll);
        // The settings page is a hosted fragment named by its class under "extra_fragment", and
        // the device is named by its physical id.
        assertEquals(DeviceSettingFragment.class, settings.getSerializableExtra("extra_fragment"));
        assertEquals("cam-15", settings.getStringExtra("extra_physical_id"));
        Intent live = tap(list, 1, R.id.ll_play_live);
        assertEquals(CameraPlayActivity.class.getName(), live.getComponent().getClassName());
        // -1 is the fallback, so a missing "play_mode" extra fails the check.
        assertEquals(0, live.getIntExtra("play_mode", -1));
        assertEquals(SirenSettingFragment.class, tap(list, 2, R.id.ll).getSerializableExtra("extra_fragment"));
        assertEquals(KeyPadListFragment.class, tap(list, 3, R.id.ll_cubeone_acc).getSerializableExtra("extra_fragment"));
        assertEquals(SettingFragmentK.class, tap(list, 4, R.id.ll).getSerializableExtra("extra_fragment"));
        assertEquals(DeviceMonitorFragment.class, tap(list, 5, R.id.ll_cubeone).getSerializableExtra("extra_fragment"));
        // After signing in, the cube can also be looked up by its id in DeviceManager.
        assertNotNull(DeviceManager.getInstance().getDevice("cube-1"));
    }
}
