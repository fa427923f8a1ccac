/*
 * Tests the test settings page and its LAN scan. The first test toggles switches, checks their
 * values in GlobalPrefs, and unhides the MD5 row by tapping ten times. The second starts a
 * LanDevice, opens the scan from the test settings, checks the found row's fields and the probe
 * bytes the device received, then stops the device and refreshes. The device field is shared with
 * the @After hook, which stops whatever is still running.
 */
package com.cydedex.ui.settings.test;

import static com.cydedex.ui.MainScreenTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.stubs.device.LanDevice;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.activity.StandardActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The test settings and the LAN scan (DeviceSearcher and the TCP probe) against the device stand-in. */
public class LanScanTest extends CloudTest {

    /**
     * Only the scan test sets this. It is set back to null once that test stops the device itself,
     * so the hook does not stop it again.
     */
    private LanDevice device;

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /**
     * Each call builds a new host with TestSettingsFragment, so a second call shows what was
     * stored, not the state of the first page.
     */
    private static StandardActivity openTestSettings() {
        return open(StandardActivity.class, new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", TestSettingsFragment.class));
    }

    private static View page(StandardActivity host) {
        // This returns the view of whatever page fills the container now. After a click that swaps
        // the page, call settle() first.
        return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    @Test
    public void switchesAreStoredAndTheMd5RowOpensAfterTenTaps() {
        StandardActivity host = openTestSettings();
        View page = page(host);
        ((TextTextItemView) page.findViewById(R.id.item_logger)).getLoadingSwitchView().performClick();
        // Each read uses the default opposite to the value expected, so a key that was never
        // written fails the check.
        assertTrue(GlobalPrefs.getBoolean("key_is_force_open_log", false));
        ((TextTextItemView) page.findViewById(R.id.item_hide_time_stamp)).getLoadingSwitchView().performClick();
        assertTrue(GlobalPrefs.getBoolean("key_is_hide_time_stamp", false));
        ((TextTextItemView) page.findViewById(R.id.item_logger)).getLoadingSwitchView().performClick();
        assertFalse(GlobalPrefs.getBoolean("key_is_force_open_log", true));
        // The MD5 row starts hidden, and ten taps on the tips text show it.
        assertEquals(View.GONE, page.findViewById(R.id.item_md5).getVisibility());
        for (int i = 0; i < 10; i++) page.findViewById(R.id.test_tips).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_md5).getVisibility());
        // a later visit shows the stored states
        assertTrue(((TextTextItemView) page(openTestSettings()).findViewById(R.id.item_hide_time_stamp))
                .getLoadingSwitchView().isChecked());
    }

    @Test
    public void lanScanFindsTheDeviceAndProbesIt() throws Exception {
        // The id, model and channel count given here are what the found row must show.
        device = new LanDevice("CAM0000000001", "SD-H2", 4).start();
        StandardActivity host = openTestSettings();
        page(host).findViewById(R.id.item_lan_dev_scan).performClick();
        settle();
        View scan = page(host);
        ListView list = scan.findViewById(R.id.list_view);
        // The scan runs asynchronously. The wait ends once exactly one device is listed.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("CAM0000000001", ((TextView) row.findViewById(R.id.tv_physical_id)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) row.findViewById(R.id.tv_ip)).getText().toString());
        // The device's TCP port is chosen when it starts, so the expected text is read from the
        // device.
        assertEquals(String.valueOf(device.tcpPort()), ((TextView) row.findViewById(R.id.tv_port)).getText().toString());
        assertEquals("SD-H2", ((TextView) row.findViewById(R.id.tv_sku)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.tv_channel_count)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Clicking the row sends the TCP probe. The wait needs exactly one recorded probe before
        // its bytes are compared exactly.
        waitFor(() -> device.probes.size() == 1);
        assertArrayEquals(new byte[] {(byte) 0xaa, (byte) 0xaa, 0x55, 0x55, 0, 0, 1, (byte) 0x96, 0x36}, device.probes.get(0));
        // the device goes: a refresh finds nothing and shows the empty view
        device.stop();
        // Set to null so the @After hook skips stopping it again.
        device = null;
        scan.findViewById(R.id.tv_refresh).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // With the device gone the refresh lists nothing, and the list's empty view is shown.
        assertEquals(View.VISIBLE, scan.findViewById(android.R.id.empty).getVisibility());
    }
}
