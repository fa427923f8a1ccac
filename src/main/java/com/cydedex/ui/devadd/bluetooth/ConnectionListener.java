package com.cydedex.ui.devadd.bluetooth;

import com.cydedex.ui.devadd.bluetooth.BluetoothManager.ConnectionEvent;

/**
 * 蓝牙连接回调
 */
public interface ConnectionListener {

    /**
     * 连接的状态
     */
    void onConnectStatus(ConnectionEvent connectionState);


    /**
     * 连接断开的状态
     */
    void onDisconnectStatus(ConnectionEvent connectionState);

    /**
     * 数据发送的状态
     */
    void onDataStatus(ConnectionEvent event);

}
