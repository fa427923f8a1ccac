package com.cydedex.core.protocol;

import com.cydedex.util.ByteUtil;

/**
 * Reads camera packets (ProtocolPacket gives the frame). A datagram buffer may be longer than its
 * packet: the length field decides where the data ends.
 */
public class PacketParser {

    /** -1: any device type. */
    private final int deviceType;

    public PacketParser() {
        this(-1);
    }

    /** A parser that takes only packets of this device type. */
    public PacketParser(int deviceType) {
        this.deviceType = deviceType;
    }

    /** The packet in bytes, or null when they hold none of this parser's device type. */
    public ProtocolPacket parseResponse(byte[] bytes) {
        if (bytes == null || bytes.length < 16 || bytes[0] != 'I' || bytes[1] != 'C' || bytes[2] != 'A'
                || bytes[3] != 'M') {
            return null;
        }
        int type = ByteUtil.toInt(slice(bytes, 4));
        int packetDeviceType = ByteUtil.toInt(slice(bytes, 8));
        int length = ByteUtil.toInt(slice(bytes, 12));
        if (length < 0 || length > bytes.length - 16 || (deviceType != -1 && packetDeviceType != deviceType)) {
            return null;
        }
        byte[] data = new byte[length];
        System.arraycopy(bytes, 16, data, 0, length);
        return new ProtocolPacket(type, data);
    }

    /** A camera's answer to the search (type 1), or null. */
    public ProtocolPacket parseSearchResponse(byte[] bytes) {
        ProtocolPacket packet = parseResponse(bytes);
        return packet != null && packet.getType() == 1 ? packet : null;
    }

    private static byte[] slice(byte[] bytes, int from) {
        byte[] four = new byte[4];
        System.arraycopy(bytes, from, four, 0, 4);
        return four;
    }
}
