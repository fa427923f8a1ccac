/*
 * Renames three kinds of device through their name pages and checks the cloud's record after each
 * save. The contact sensor and remote tag name pages open as their own activities and finish after
 * saving, with the name sent trimmed. The smart switch's name page is reached from its page's menu
 * and hands back to that page within the same activity.
 */
package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import com.cydedex.R;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.ui.activity.StandardActivity;

import org.junit.Test;

/** Renaming a contact sensor, a remote tag and a smart switch. */
public class DeviceNameTest extends DevsetTest {

    @Test
    public void renamesContactSensorRemoteTagAndSmartSwitch() {
        signIn(device("CS1", "Door"), device("RT1", "Tag"), device("SP1", "Plug", "no_read_num", 2));

        // Each row holds the page class, the device id and the name that page must show before
        // editing.
        Object[][] pages = {{ContactSensorSettingFragment.class, "CS1", "Door"}, {RemoteTagNameFragment.class, "RT1", "Tag"}};
        for (Object[] p : pages) {
            @SuppressWarnings("unchecked")
            StandardActivity screen = openPage((Class<? extends Fragment>) p[0], item((String) p[1]));
            InputEditTextView name = screen.findViewById(R.id.edit_new_name);
            assertEquals(p[2], name.getText().toString());
            // The leading and trailing spaces must be gone in the saved name, "Back door".
            name.setText("  Back door ");
            screen.findViewById(R.id.text_right).performClick();
            waitFor(screen::isFinishing);
            assertEquals("Back door", devices.device((String) p[1]).optString("device_name"));
        }

        // the smart switch's name page opens from its page's menu and goes back there
        StandardActivity plug = openPage(SmartSwitchFragment.class, item("SP1"));
        // Menu item 5 swaps the name page into the switch page's container, so the same activity
        // stays open.
        shadowOf(plug).clickMenuItem(5);
        waitFor(() -> plug.findViewById(R.id.edit_new_name) != null);
        InputEditTextView name = plug.findViewById(R.id.edit_new_name);
        assertEquals("Plug", name.getText().toString());
        name.setText("Lamp");
        plug.findViewById(R.id.text_right).performClick();
        // For the switch, success is its page back in the container, not the activity finishing as
        // for the other two.
        waitFor(() -> plug.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SmartSwitchFragment);
        assertEquals("Lamp", devices.device("SP1").optString("device_name"));
    }
}
