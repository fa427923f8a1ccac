/*
 * Tests the Bluetooth LE link used by the add flow under Robolectric, with a BlePeripheral
 * answering at ADDRESS. The first test goes through the BluetoothManager singleton: connect binds
 * BluetoothLeService, and the main looper is idled so the posted GATT steps run. Meanwhile the
 * shared listener records each ConnectionEvent in heard, and release must then disconnect, close
 * the GATT and unbind. The second test drives BluetoothLeService directly to check the failure,
 * timeout and reconnect rules. tearDown clears the system property the first test sets.
 */
package com.cydedex.ui.devadd.bluetooth;

import static com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent.CONNECT_DELAY;
import static com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent.CONNECT_FAILED;
import static com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent.CONNECT_SUCCEED;
import static com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent.DATA_INFO_SUCCED;
import static com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent.DISCONNECT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.cydedex.CydedexApp;
import com.cydedex.stubs.device.BlePeripheral;
import com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Bluetooth LE link: BluetoothManager binds BluetoothLeService, which connects to the
 * device, turns on its notifications and hears its sync and "sent in full" packets; the
 * listeners hear each step; closing the add-device screen releases the link.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLinkTest {

    /**
     * The hardware address the peripheral answers on; both tests connect to it.
     */
    private static final String ADDRESS = "C4:7C:8D:6A:3E:01";
    /**
     * Events in the order the link reported them; the tests assert on whole sequences and on
     * indexes, so order matters.
     */
    private final List<ConnectionEvent> heard = new ArrayList<>();
    /**
     * One listener for all three callback kinds, so connect, data and disconnect events land in
     * the one list in arrival order.
     */
    private final ConnectionListener ear = new ConnectionListener() {
        @Override
        public void onConnectStatus(ConnectionEvent event) {
            heard.add(event);
        }

        @Override
        public void onDisconnectStatus(ConnectionEvent event) {
            heard.add(event);
        }

        @Override
        public void onDataStatus(ConnectionEvent event) {
            heard.add(event);
        }
    };

    @After
    public void tearDown() {
        // A system property lives for the whole JVM, so it is cleared after every test to keep the
        // real-service binding from reaching other tests.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void managerLinksToDeviceAndHearsItsData() throws Exception {
        BlePeripheral device = new BlePeripheral(ADDRESS, new byte[]{0x21, 0x05, 0x3c});
        BluetoothManager manager = BluetoothManager.getInstance();
        // Set before connect, since the service is bound inside connect.
        System.setProperty("robolectric.bindRealServices", "true");
        manager.connect(ADDRESS, ear);
        // Idling the main looper runs the steps connect posted, so the asserts below see the
        // finished link.
        shadowOf(Looper.getMainLooper()).idle();
        Context app = CydedexApp.getAppContext();
        // The first bound connection is kept so the release below can be checked to unbind that
        // same one.
        ServiceConnection connection = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0);

        assertEquals(asList(CONNECT_SUCCEED, DATA_INFO_SUCCED), heard);
        BluetoothGatt gatt = shadowOf(device.device).getBluetoothGatts().get(0);
        // The last descriptor write must be the enable-notification value, which is how the
        // device's notifications are turned on.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(3, device.sent.size());
        // Three more seconds pass and heard still holds just two events, so no delay or failure
        // fires after a link that succeeded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, heard.size());

        // Closing the add-device screen (AddDeviceActivity.onDestroy) while the system lists the
        // service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BluetoothLeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        manager.stopScan();
        manager.release();
        shadowOf(Looper.getMainLooper()).idle();
        // Release must report DISCONNECT as the third event, close the GATT and unbind the
        // connection kept above.
        assertEquals(DISCONNECT, heard.get(2));
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
        // A late CONNECT_SUCCEED after release must not reach the listener, so heard stays at
        // three.
        manager.onConnectStatus(CONNECT_SUCCEED);
        assertEquals(3, heard.size());
    }

    /**
     * The rules the link rests on: a device that does not answer is reported as a delay after 2 s;
     * no address fails at once; a device that drops the link is heard and its GATT closed, so the
     * next connect opens a new one.
     */
    @Test
    public void linkRules() {
        BlePeripheral device = new BlePeripheral(ADDRESS);
        device.inRange = false;
        // The service is built and initialized directly, without the manager or a binding.
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        assertTrue(service.initialize());
        // A null address fails at once: CONNECT_FAILED is heard without any looper idle.
        assertFalse(service.connect(null, ear));
        assertEquals(asList(CONNECT_FAILED), heard);

        assertTrue(service.connect(ADDRESS, ear));
        // With the device out of range, 3 s of idle passes the 2 s limit, so CONNECT_DELAY follows
        // and no link is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(asList(CONNECT_FAILED, CONNECT_DELAY), heard);
        assertFalse(service.isConnected());

        device.inRange = true;
        // The GATT from the timed-out attempt is closed before retrying; the new attempt opens the
        // second GATT, at index 1.
        service.closeGatt();
        heard.clear();
        assertTrue(service.connect(ADDRESS, ear));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(CONNECT_SUCCEED, DATA_INFO_SUCCED), heard);
        BluetoothGatt first = shadowOf(device.device).getBluetoothGatts().get(1);
        // The device drops the link: the service must report DISCONNECT and close that GATT.
        shadowOf(device.device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(DISCONNECT, heard.get(2));
        assertTrue(shadowOf(first).isClosed());
        assertTrue(service.connect(ADDRESS, ear));
        shadowOf(Looper.getMainLooper()).idle();
        // Reconnecting makes a third GATT rather than reusing the closed one.
        assertNotSame(first, shadowOf(device.device).getBluetoothGatts().get(2));
        assertTrue(service.isConnected());
    }
}
