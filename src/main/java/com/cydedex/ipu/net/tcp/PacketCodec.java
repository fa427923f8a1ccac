package com.cydedex.ipu.net.tcp;

import com.cydedex.util.ByteUtil;

/**
 * Builds the packets of a hub's TCP link (see TcpConnection for the frame): head "ISAU", op code,
 * version {1, 0, 0, 0}, payload length, payload.
 */
public class PacketCodec {

    private static final byte[] HEAD = {73, 83, 65, 85};
    private static final byte[] VERSION = {1, 0, 0, 0};

    private final String ip;

    /** A codec for the link to the hub at ip. */
    public PacketCodec(String ip) {
        this.ip = ip;
    }

    /**
     * The packet of op code code with a payload of length bytes: the first length bytes of data,
     * zeros where data (which may be null) is shorter.
     */
    public byte[] encode(byte code, int length, byte[] data) {
        byte[] packet = new byte[16 + length];
        ByteUtil.copyRange(packet, 0, HEAD, 0, 3);
        packet[4] = code;
        ByteUtil.copyRange(packet, 8, VERSION, 0, 3);
        ByteUtil.copyRange(packet, 12, ByteUtil.fromInt(length), 0, 3);
        if (data != null) {
            System.arraycopy(data, 0, packet, 16, Math.min(length, data.length));
        }
        return packet;
    }
}
