package com.cydedex.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stands for a Bluetooth LE device the app links to (ui/devadd/bluetooth), on Robolectric's
 * Bluetooth shadows. It serves the UART-style service 6e400001 with a notify characteristic
 * (6e400003, with its 0x2902 configuration descriptor) and a write characteristic (6e400002).
 * It accepts a GATT connection to its address; once the app writes ENABLE_NOTIFICATION_VALUE to
 * 0x2902 it sends its packets as notifications: first the sync signal (0xD0), then its data
 * packets, then "sent in full" (0xD1).
 */
public class BlePeripheral {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Answers connections (false: out of range, the link never comes up). */
    public boolean inRange = true;
    /** Packets sent as notifications, in order. */
    public final List<byte[]> sent = new ArrayList<>();
    private final List<byte[]> data = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());

    /** A device at address (AA:BB:CC:DD:EE:FF) holding the given data packets. */
    public BlePeripheral(String address, byte[]... data) {
        this.data.addAll(Arrays.asList(data));
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** A phone opened a GATT to this device: its table is offered and the link comes up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        // What the phone writes reaches the device first, then the phone hears it was written.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (CONFIG.equals(d.getUuid())
                        && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    air.post(() -> send(g, app, d.getCharacteristic()));
                }
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }
        });
        // The link comes up after connectGatt has returned, as on a phone.
        if (inRange) {
            air.post(gatt::connect);
        }
    }

    /** Notifications: the sync signal, the data, then "sent in full". */
    private void send(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
        List<byte[]> packets = new ArrayList<>();
        packets.add(new byte[]{(byte) 0xD0});
        packets.addAll(data);
        packets.add(new byte[]{(byte) 0xD1});
        for (byte[] packet : packets) {
            notify.setValue(packet);
            sent.add(packet);
            app.onCharacteristicChanged(gatt, notify, packet);
        }
    }
}
