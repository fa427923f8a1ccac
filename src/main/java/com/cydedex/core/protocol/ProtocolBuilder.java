package com.cydedex.core.protocol;

import com.cydedex.util.ByteUtil;

/**
 * Builds a camera's upgrade packets (ProtocolPacket gives the frame). The camera answers each
 * with the same type: 243 the check, 245 a piece of the file, 241 the restart.
 */
public class ProtocolBuilder {

    static final byte[] HEAD = {'I', 'C', 'A', 'M'};

    /** The frame of one packet; data may be null. */
    public static byte[] build(int type, int deviceType, byte[] data) {
        int length = data == null ? 0 : data.length;
        byte[] packet = new byte[16 + length];
        System.arraycopy(HEAD, 0, packet, 0, 4);
        System.arraycopy(ByteUtil.fromInt(type), 0, packet, 4, 4);
        System.arraycopy(ByteUtil.fromInt(deviceType), 0, packet, 8, 4);
        System.arraycopy(ByteUtil.fromInt(length), 0, packet, 12, 4);
        if (data != null) System.arraycopy(data, 0, packet, 16, length);
        return packet;
    }

    /** Asks whether the camera can take a new file; it answers with the session number. */
    public static byte[] buildCheckPacket(int deviceType) {
        return build(243, deviceType, null);
    }

    /** One piece of the file: the session number, how many pieces follow this one, the bytes. */
    public static byte[] buildDataPacket(int session, int remaining, byte[] piece, int deviceType) {
        byte[] data = new byte[8 + piece.length];
        System.arraycopy(ByteUtil.fromInt(session), 0, data, 0, 4);
        System.arraycopy(ByteUtil.fromInt(remaining), 0, data, 4, 4);
        System.arraycopy(piece, 0, data, 8, piece.length);
        return build(245, deviceType, data);
    }

    /** Tells the camera of the session to restart on its new file. */
    public static byte[] buildResultPacket(int session, int deviceType) {
        return build(241, deviceType, ByteUtil.fromInt(session));
    }
}
