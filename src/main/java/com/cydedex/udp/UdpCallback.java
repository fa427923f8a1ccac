package com.cydedex.udp;

import android.os.Message;

/**
 * Receives the datagrams of one UDP channel on its receive thread: what 116, obj a map with "ip"
 * and "data".
 */
public interface UdpCallback {

    void onMessage(String activityTag, Message msg);
}
