package com.cydedex.ui.devadd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.devset.DevsetTest;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the tests that start at the add-device menu: a signed-in user with the given devices,
 * the phone on Wi-Fi "Home", the home tab's add entry tapped, and AddDeviceActivity opened with
 * the intent the home tab built.
 */
public abstract class MenuFlowTest extends DevsetTest {

    protected ActivityController<MainActivity> main;
    protected ActivityController<AddDeviceActivity> addController;
    protected AddDeviceActivity add;

    @After
    public void closeScreens() {
        if (addController != null) addController.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
    }

    /** Opens the add-device menu from the home tab; returns the intent the home tab started. */
    protected Intent openMenu(JSONObject... owned) {
        signIn(owned);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        AddFlowTest.onWifi("Home");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> main.get().findViewById(R.id.btn_add_device) != null);
        main.get().findViewById(R.id.btn_add_device).performClick();
        Intent intent = nextStarted(main.get());
        addController = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup();
        add = addController.get();
        settle();
        assertTrue(page() instanceof AddDeviceFragment);
        // the menu has loaded the user's devices it may add onto
        waitFor(() -> cloud.received.containsKey("/device/list"));
        waitForLoad();
        return intent;
    }

    /** The page on show. */
    protected Fragment page() {
        return add.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Clicks views of the page on show, one after another, letting each next page come. */
    protected void click(int... ids) {
        for (int id : ids) {
            page().getView().findViewById(id).performClick();
            settle();
        }
    }
}
