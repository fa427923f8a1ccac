/*
 * Process-wide singleton that owns the binding to BluetoothLeService and fans its events out to
 * any number of registered ConnectionListeners. connect stores the address and either reuses the
 * bound service or binds it. The ServiceConnection then initializes the service and connects with
 * the stored address, passing this manager as the service's single listener. release disconnects,
 * closes, unbinds and drops all listeners.
 */
package com.cydedex.ui.devadd.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cydedex.CydedexApp;

import java.util.ArrayList;

public class BluetoothManager implements ConnectionListener {

    private ArrayList<ConnectionListener> listeners = new ArrayList<>();

    private static BluetoothManager instance;

    /**
     * Created lazily on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }


    @Override
    public void onDataStatus(ConnectionEvent connectionState) {
        // Events are forwarded in registration order; listeners stay registered until
        // clearListeners or release.
        for (ConnectionListener l : listeners) {
            l.onDataStatus(connectionState);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onConnectStatus(ConnectionEvent connectionState) {
        for (ConnectionListener l : listeners) {
            l.onConnectStatus(connectionState);
        }
    }

    public void release() {
        if (service != null) {
            service.disconnect();
            service.closeGatt();
            service = null;
        }
        // Unbinding happens only when ServiceUtils finds the service running.
        if (ServiceUtils.isServiceRunning(CydedexApp.getAppContext(), BluetoothLeService.class)) {
            CydedexApp.getAppContext().unbindService(serviceConnection);
        }
        clearListeners();
    }

    @Override
    public void onDisconnectStatus(ConnectionEvent connectionState) {
        for (ConnectionListener l : listeners) {
            l.onDisconnectStatus(connectionState);
        }
    }

    /**
     * 连接的状态
     */
    public enum ConnectionEvent {
        CONNECT_SUCCEED,
        CONNECTING, CONNECT_DELAY, CONNECT_FAILED, DISCONNECT,
        /****************连接结束********************/
        DATA_SYNC_SUCCED, DATA_SYNC_FAILED, DATA_SYNC_DELAY,
        /****************同步结束**************/
        DATA_INFO_SUCCED, DATA_INFO_FAILED, DATA_INFO_DELAY
    }

    /**
     * 蓝牙服务
     */
    private BluetoothLeService service;

    /**
     * Read by onServiceConnected after binding completes, which is why connect sets it before
     * binding.
     */
    private String deviceAddress;

    /**
     * 服务连接处理器
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            BluetoothManager.this.service = ((BluetoothLeService.LocalBinder) service).getService();
            BluetoothManager.this.service.initialize();
            BluetoothManager.this.service.connect(deviceAddress, BluetoothManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Losing the service is reported as CONNECT_FAILED through onConnectStatus, not
            // onDisconnectStatus.
            service = null;
            onConnectStatus(ConnectionEvent.CONNECT_FAILED);
        }
    };

    /**
     * Links to the device at address through BluetoothLeService (bound here); listener hears the
     * link's events.
     */
    public void connect(String address, ConnectionListener listener) {
        deviceAddress = address;
        // The same listener object is added at most once, so repeated connects do not double its
        // callbacks.
        if (!listeners.contains(listener)) listeners.add(listener);
        if (service != null) {
            service.connect(deviceAddress, this);
            return;
        }
        CydedexApp.getAppContext().bindService(new android.content.Intent(CydedexApp.getAppContext(),
                BluetoothLeService.class), serviceConnection, android.content.Context.BIND_AUTO_CREATE);
    }

    /** The manager connects to a known address and runs no scan of its own: nothing to stop. */
    public void stopScan() {
    }
}
