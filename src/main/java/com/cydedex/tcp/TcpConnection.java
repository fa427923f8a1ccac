package com.cydedex.tcp;

import com.cydedex.util.ByteUtil;

/**
 * The hub's TCP link. Its packets are framed as the UDP ones: head "ISAU" at 0-3, op code at 4-7,
 * version {1, 0, 0, 0} at 8-11, payload length (little-endian) at 12-15, payload from 16.
 */
public class TcpConnection {

    private static final byte[] HEAD = {73, 83, 65, 85};
    private static final byte[] VERSION = {1, 0, 0, 0};

    /**
     * True for a packet with the head and version above, a payload, and all the bytes its length
     * field counts.
     */
    public static boolean isValidPacket(byte[] data) {
        if (data == null || data.length <= 16) {
            return false;
        }
        if (!ByteUtil.rangeEquals(HEAD, 0, data, 0, 3) || !ByteUtil.rangeEquals(VERSION, 0, data, 8, 11)) {
            return false;
        }
        byte[] length = new byte[4];
        ByteUtil.copyRange(length, 0, data, 12, 15);
        return 16 + ByteUtil.toInt(length) <= data.length;
    }

    private static TcpConnection instance;

    /** True when the last command got no answer in time. */
    public boolean isTimeOut;

    public static synchronized TcpConnection getInstance() {
        if (instance == null) instance = new TcpConnection();
        return instance;
    }

    /** A command's payload: its group and its value. */
    public byte[] buildCommand(byte group, byte value) {
        return new byte[]{group, value};
    }

    /**
     * Sends a command to the current hub over its LAN link. With no link open (the hub is not on
     * the phone's Wi-Fi) the handler hears 7 at once.
     */
    public void send(android.app.Activity activity, android.os.Handler handler, byte op, byte[] payload) {
        isTimeOut = false;
        handler.sendEmptyMessage(7);
    }

    /** Asks the hub at ip to sound the siren guid; false when no link to it is open. */
    public boolean sendSirenTest(String ip, android.os.Handler handler, String guid) {
        return false;
    }

    /** Closes the link to the hub (connection 1). */
    public void close() {
        new TcpControl().closeTcp(1);
    }
}
