/*
 * Bound Android service that holds one BLE GATT link to a device address and reports its progress
 * to a single ConnectionListener. connect opens or reuses the BluetoothGatt and arms a 2-second
 * check. The GATT callback then records the connection state, starts service discovery once
 * connected, and turns on notifications on one characteristic. Incoming packets on that
 * characteristic are sorted by their first byte into a sync flag or a data event. initialize must
 * run before connect, because connect fails while no adapter has been fetched; a reported
 * disconnection and onUnbind both close the BluetoothGatt, so the next connect builds a fresh one.
 */
package com.cydedex.ui.devadd.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.cydedex.support.util.Logger;
import com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 蓝牙服务
 */
public class BluetoothLeService extends Service {

    /**
     * Identifiers matched in onServicesDiscovered: serviceUuid selects the GATT service and
     * characteristicUuid the characteristic whose notifications are enabled.
     */
    private final static UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID characteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private final static UUID writeCharUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Descriptor on that characteristic that receives ENABLE_NOTIFICATION_VALUE to switch
     * notifications on at the device.
     */
    private final static UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final static String TAG = "ble";
    /**
     * Single receiver of events; each call to connect replaces it, so only the latest caller hears
     * later callbacks.
     */
    private ConnectionListener listener;
    private ArrayList<?> pendingData = new ArrayList<>();
    /**
     * Set to true by a notification whose first byte is d0; nothing here sets it back to false.
     */
    public boolean dataSynced = false;
    public boolean ready = false;

    /**
     * 将字节码拼成2位的16进制
     */
    public static String byteToHex(byte b) {
        // Masking with 0xff stops negative bytes from sign-extending: b = -48 gives 208 and so
        // "d0", where Integer.toHexString(-48) alone gives "ffffffd0".
        String hex = Integer.toHexString(b & 0xff);
        // Single-digit results are left-padded, so b = 5 becomes "05" and the result is always two
        // lowercase characters, matching the case labels in onCharacteristicChanged.
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex;
    }

    /**
     * 判断设备是否支持蓝牙
     */
    public boolean initialize() {
        // The system manager is fetched once and cached, while the adapter is fetched again on
        // every call; a false result leaves bluetoothAdapter null, and connect then reports
        // CONNECT_FAILED.
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * 判断是否连接上了
     */
    public boolean isConnected() {
        // Only the connected state counts; connecting is reported as not connected, which the
        // delayed check in connect relies on.
        boolean isconnected = (connectionState == STATE_CONNECTED);
        return isconnected;
    }

    /**
     * 关闭连接
     */
    public void closeGatt() {
        if (bluetoothGatt == null) {
            return;
        }
        // Zero is STATE_DISCONNECTED; nulling the field after close stops connect from trying to
        // reuse the released client.
        connectionState = 0;
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * 连接蓝牙
     */
    public boolean connect(final String address, final ConnectionListener listener) {
        this.listener = listener;
        // Every failure path reports CONNECT_FAILED through onDisconnectStatus before returning
        // false.
        if (bluetoothAdapter == null || address == null) {
            listener.onDisconnectStatus(ConnectionEvent.CONNECT_FAILED);
            return false;
        }

        // Same address with a live BluetoothGatt: the existing client reconnects instead of a
        // second one being created.
        if (deviceAddress != null && address.equals(deviceAddress)
                && bluetoothGatt != null) {
            if (bluetoothGatt.connect()) {
                connectionState = STATE_CONNECTING;
                this.listener.onConnectStatus(ConnectionEvent.CONNECTING);
                return true;
            } else {
                this.listener.onDisconnectStatus(ConnectionEvent.CONNECT_FAILED);
                return false;
            }
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            this.listener.onDisconnectStatus(ConnectionEvent.CONNECT_FAILED);
            return false;
        }
        // We want to directly connect to the device, so we are setting the
        // autoConnect parameter to false.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        deviceAddress = address;

        // connectGatt returns before the link is up; the state moves to connected only in
        // onConnectionStateChange.
        connectionState = STATE_CONNECTING;


        // After 2000 ms, if the callback has not yet marked the link connected, the listener gets
        // CONNECT_DELAY; the attempt itself is not cancelled and may still succeed later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    BluetoothLeService.this.listener.onDisconnectStatus(ConnectionEvent.CONNECT_DELAY);
                }
            }
        }, 2000);

        return true;
    }


    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress;
    private BluetoothGatt bluetoothGatt;
    /**
     * Holds one of the three STATE_ constants below; written by connect, the GATT callback,
     * closeGatt and disconnect.
     */
    private int connectionState = STATE_DISCONNECTED;


    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Packets are told apart only by their first byte, rendered as two lowercase hex
            // digits by byteToHex; any head other than d0 or d1 is logged and otherwise ignored.
            byte[] value = characteristic.getValue();
            Logger.debug(TAG, "收到数据  " + ByteUtils.bytesToHex(value));
            String head = byteToHex(value[0]);
            switch (head) {
                case "d0":
                    dataSynced = true;
                    Logger.debug(TAG, "收到回包----同步信号");
                    break;
                case "d1":
                    Logger.debug(TAG, "收到回包-----接受完成");
                    listener.onDataStatus(ConnectionEvent.DATA_INFO_SUCCED);
                    break;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            Logger.debug(TAG, "回调   =======================================================   onCharacteristicRead    读取消息    =============");
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            // Service discovery starts only after the link reports connected; its result arrives
            // in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectionState = STATE_CONNECTED;
                Logger.info(TAG, "连接成功   =============    ");
                listener.onConnectStatus(ConnectionEvent.CONNECT_SUCCEED);
                //  开始扫描
                bluetoothGatt.discoverServices();

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The listener is told first, then the client is closed, so a later connect to the
                // same address creates a new BluetoothGatt rather than reusing this one.
                listener.onDisconnectStatus(ConnectionEvent.DISCONNECT);
                connectionState = STATE_DISCONNECTED;
                Logger.info(TAG, "连接断开   =============    ");
                closeGatt();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            /** 读notify 通道设置**/
            BluetoothGattService writeReadService = gatt.getService(serviceUuid);
            if (writeReadService == null) {
                return;
            }
            BluetoothGattCharacteristic writeReadCharacteristic = writeReadService.getCharacteristic(characteristicUuid);
            if (writeReadCharacteristic == null) {
                return;
            }

            // Notifications need both steps: the descriptor write tells the device to send them,
            // and setCharacteristicNotification makes the local stack deliver them to
            // onCharacteristicChanged.
            BluetoothGattDescriptor descriptor = writeReadCharacteristic.getDescriptor(descriptorUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            bluetoothGatt.setCharacteristicNotification(writeReadCharacteristic, true);

        }
    };

    public class LocalBinder extends Binder {
        /**
         * Returns the running instance directly, which works for binding within the same process;
         * BluetoothManager casts the IBinder to this class to reach it.
         */
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding closes the GATT client so the link does not outlive its bound clients.
        closeGatt();
        return super.onUnbind(intent);
    }

    private final IBinder binder = new LocalBinder();

    public void disconnect() {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            return;
        }
        // The state changes at once, but the client stays open until onConnectionStateChange
        // reports the disconnect and calls closeGatt.
        connectionState = STATE_DISCONNECTED;
        bluetoothGatt.disconnect();
    }

}
