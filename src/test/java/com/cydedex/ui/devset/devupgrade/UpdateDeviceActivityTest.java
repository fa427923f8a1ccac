/*
 * Runs the device upgrade page through each route it supports: a cloud-driven upgrade started with
 * the update button, an image sent to a hub, and an image sent to a camera found on the LAN. A
 * final test checks that the list of upgradable devices opens the tapped one. Device records are
 * created through HubCloud, which registers them on the same cloud the app signs in to. Firmware
 * is published to the cloud and then compared byte for byte with what the device received.
 */
package com.cydedex.ui.devset.devupgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydedex.CloudTest;
import com.cydedex.HubCloud;
import com.cydedex.R;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.stubs.device.Camera;
import com.cydedex.stubs.device.FirmwareImage;
import com.cydedex.stubs.device.Hub;

import com.cydedex.stubs.server.DeviceRoutes;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Each upgrade route against the stand-ins, and the list of upgradable devices. */
public class UpdateDeviceActivityTest extends CloudTest {

    /**
     * It is rebuilt before every test over the shared cloud, and it is used to create devices and
     * publish firmware.
     */
    private HubCloud hubCloud;

    @Before
    public void signIn() {
        hubCloud = new HubCloud(cloud);
    }

    private static Intent intentFor(DeviceItem item) {
        return new Intent(RuntimeEnvironment.getApplication(), UpdateDeviceActivity.class).putExtra("device_item", item);
    }

    /**
     * Seeding Random with the size makes the body repeatable: the same size always yields the same
     * bytes from run to run.
     */
    private static byte[] firmware(int size) {
        byte[] body = new byte[size];
        new Random(size).nextBytes(body);
        return FirmwareImage.make(body);
    }

    @Test
    public void cloudUpgradeEndsOnTheNewVersion() throws Exception {
        DeviceItem camera = hubCloud.device(new JSONObject().put("physical_id", "C20231107A").put("device_type", 0)
                .put("device_name", "Porch").put("device_version", "1.0.0").put("last_version", "1.1.0")
                .put("update_description", "Fixes"));
        UpdateDeviceActivity screen = open(UpdateDeviceActivity.class, intentFor(camera));
        JSONObject record = DeviceRoutes.of(cloud).device("C20231107A");
        // not forced: the user starts it with the update button
        View update = HubCloud.waitForView(screen, R.id.btn_update_submit);
        assertEquals("1.0.0", record.optString("device_version"));
        // The device still reports 1.0.0 here, and the page has to offer 1.1.0 before the click
        // counts.
        waitForOffer(screen, "1.1.0");
        update.performClick();
        waitFor(() -> "1.1.0".equals(record.optString("device_version")));
        waitFor(() -> screen.getString(R.string.txt_updated_succ)
                .equals(((TextView) screen.findViewById(R.id.tv_update_result)).getText().toString()));
        // The update button stays visible once the upgrade has succeeded.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_update_submit).getVisibility());
    }

    @Test
    public void upgradeOpenedByDeviceIdOnly() throws Exception {
        hubCloud.device(new JSONObject().put("physical_id", "C20231107B").put("device_type", 0)
                .put("device_name", "Yard").put("device_version", "1.0.0").put("last_version", "1.1.0"));
        // Only the id is passed, so the page has to fetch the device record from the cloud itself.
        UpdateDeviceActivity screen = open(UpdateDeviceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdateDeviceActivity.class)
                        .putExtra("extra_device_id", "C20231107B"));
        JSONObject record = DeviceRoutes.of(cloud).device("C20231107B");
        View update = HubCloud.waitForView(screen, R.id.btn_update_submit);
        waitForOffer(screen, "1.1.0");
        update.performClick();
        waitFor(() -> "1.1.0".equals(record.optString("device_version")));
    }

    /** Runs until the page offers the upgrade to version (the button shows before the device's state is known). */
    private static void waitForOffer(UpdateDeviceActivity screen, String version) {
        TextView latest = screen.findViewById(R.id.tv_device_latest_version);
        // Matches a label that ends in ": 1.1.0", whatever text comes before the colon.
        waitFor(() -> latest.getText().toString().endsWith(": " + version));
    }

    @Test
    public void hubTakesTheFirmwareOverTcp() throws Exception {
        // The image is 150 000 bytes of seeded data, passed through FirmwareImage.make.
        byte[] image = firmware(150_000);
        String url = hubCloud.routes.publish("cubeone-2.1.0.8.img", image);
        // try-with-resources closes the hub even when a wait or assertion fails.
        try (Hub hub = new Hub("0A1B2C3D4E5F", "2.1.0.7").start()) {
            DeviceItem item = hubCloud.device(new JSONObject().put("physical_id", "ISA0A1B2C3D4E5F")
                    .put("device_type", 30).put("device_version", "2.1.0.7").put("last_version", "2.1.0.8")
                    .put("update_url", url));
            open(UpdateDeviceActivity.class, intentFor(item));
            // Each wait is on the hub's own log, which is also the failure message of the array
            // comparison below.
            waitFor(() -> hub.log.contains("54321 got 0xf4"));
            waitFor(() -> hub.image != null);
            assertArrayEquals(hub.log.toString(), image, hub.image);
        }
    }

    @Test
    public void lanCameraTakesTheFirmwareAndRestarts() throws Exception {
        byte[] image = firmware(100_000);
        String url = hubCloud.routes.publish("isc5-3.0.1.img", image);
        // The cloud record's id is the camera's id with a prefix, and the device type is 0.
        try (Camera camera = new Camera("ISC500000777", 5, "3.0.0").start()) {
            DeviceItem item = hubCloud.device(new JSONObject().put("physical_id", "ISAISC500000777")
                    .put("device_type", 0).put("device_version", "3.0.0").put("last_version", "3.0.1")
                    .put("update_url", url));
            open(UpdateDeviceActivity.class, intentFor(item));
            // The camera must first be found by a LAN search before it takes any image.
            waitFor(() -> camera.searched);
            waitFor(() -> camera.log.contains("got 245"));
            waitFor(() -> camera.log.contains("got 241"));
            // The installed image has to equal the published bytes exactly.
            assertArrayEquals(camera.log.toString(), image, camera.installed);
        }
    }

    @Test
    public void upgradeListOpensTheUpgradeOfTheTappedDevice() throws Exception {
        // Neither record sets device_type, and each has a newer last_version.
        hubCloud.device(new JSONObject().put("physical_id", "C1").put("device_name", "Garage")
                .put("device_version", "1.0").put("last_version", "1.2"));
        hubCloud.device(new JSONObject().put("physical_id", "C2").put("device_name", "Hall")
                .put("device_version", "2.0").put("last_version", "2.1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeListActivity.class)
                .putExtra("upgrade_list", new ArrayList<>(Arrays.asList("C1", "C2")));
        UpgradeListActivity list = open(UpgradeListActivity.class, intent);
        waitFor(() -> list.findViewById(R.id.device_upgrade_list) != null
                && ((ListView) list.findViewById(R.id.device_upgrade_list)).getAdapter() != null);
        ListView rows = list.findViewById(R.id.device_upgrade_list);
        // One row for each id passed in upgrade_list.
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is C2, so the started intent must carry C2's item, including its last_version of
        // 2.1.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent next = nextStarted(list);
        assertEquals(UpdateDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C2", ((DeviceItem) next.getSerializableExtra("device_item")).physical_id);
        assertEquals("2.1", ((DeviceItem) next.getSerializableExtra("device_item")).last_version);
    }
}
