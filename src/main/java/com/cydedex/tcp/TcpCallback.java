package com.cydedex.tcp;

import android.os.Message;

/**
 * Receives the events of one TCP connection on its worker thread: what 104 (connected), 105
 * (connect failed) or 109 (data, obj holds the bytes read).
 */
public interface TcpCallback {

    boolean onMessage(Message msg);
}
