package com.cydedex.tcp;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydedex.ipu.net.tcp.PacketCodec;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;

import java.util.Arrays;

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
     * the phone's Wi-Fi) the handler hears 7 at once; else 17 when the hub took it, 18 when it
     * refused it or gave no answer in time.
     */
    public void send(android.app.Activity activity, android.os.Handler handler, byte op, byte[] payload) {
        isTimeOut = false;
        if (!TcpControl.isConnected()) {
            handler.sendEmptyMessage(7);
            return;
        }
        if (!command(TcpControl.ip, op, payload, handler, 17, 18, 18)) handler.sendEmptyMessage(18);
    }

    /**
     * Asks the hub at ip to sound the siren guid, linking to it first when needed; handler hears
     * 100 when it sounded, 101 on no answer in time, 102 when it refused. False when the link to
     * it can't be opened.
     */
    public boolean sendSirenTest(String ip, android.os.Handler handler, String guid) {
        isTimeOut = false;
        return command(ip, OP_SIREN_TEST, guid.getBytes(), handler, 100, 102, 101);
    }

    /** The siren test's op code; the hub answers each command with the next op code, byte 16 = 1 when done. */
    private static final byte OP_SIREN_TEST = 0x15;
    private static final byte[] FACTORY_KEY = "FFFFFFFFFFFFFFFF".getBytes();

    /** Link 1, whose answers come to the handler of the command in flight. */
    private final TcpControl control = new TcpControl();
    /** The hub that link 1 proved its key to, or null. */
    private String linkedIp;

    /**
     * Sends op over link 1 to the hub at ip; unless that link is up, it is opened first and the
     * hub's key proved (0x01 -> 0x02 key, 0x03 proof -> 0x04, byte 16 = 1). handler hears done,
     * refused, or timedOut after 5 s without an answer.
     */
    private boolean command(final String ip, final byte op, final byte[] payload, final Handler handler,
                            final int done, final int refused, final int timedOut) {
        final PacketCodec codec = new PacketCodec(ip);
        final byte[] packet = codec.encode(op, payload.length, payload);
        final Handler replies = new Handler(Looper.getMainLooper()) {
            private boolean answered;

            @Override
            public void handleMessage(Message msg) {
                byte[] reply = msg.what == 109 ? (byte[]) msg.obj : null;
                if (answered) return;
                if (msg.what == 104) {
                    control.sendData(ip, this, codec.encode((byte) 0x01, 0, null), -1);
                } else if (reply != null && reply[4] == 0x02) {
                    byte[] key = Arrays.copyOfRange(reply, 16, 32);
                    byte[] proof = ByteUtil.toHexAscii(CryptoUtil.encrypt(ByteUtil.toHexAscii(key), FACTORY_KEY));
                    control.sendData(ip, this, codec.encode((byte) 0x03, 16, proof), -1);
                } else if (reply != null && reply[4] == 0x04 && reply[16] == 1) {
                    linkedIp = ip;
                    control.sendData(ip, this, packet, -1);
                } else if (msg.what == 105 || msg.what == timedOut || reply != null && (reply[4] == 0x04 || reply[4] == op + 1)) {
                    answered = true;
                    isTimeOut = msg.what == timedOut;
                    handler.sendEmptyMessage(reply != null && reply[4] == op + 1 && reply[16] == 1 ? done
                            : isTimeOut ? timedOut : refused);
                }
            }
        };
        boolean started = TcpControl.isConnected() && ip.equals(linkedIp);
        if (started) {
            control.sendData(ip, replies, packet, -1);
        } else {
            started = control.createTcp(ip, replies);
        }
        if (started) replies.sendEmptyMessageDelayed(timedOut, 5000);
        return started;
    }

    /** Closes the link to the hub (connection 1). */
    public void close() {
        new TcpControl().closeTcp(1);
    }
}
