package com.cydedex.core.protocol;

/**
 * One packet of a camera's LAN protocol: head "ICAM" at 0-3, then little-endian ints for the
 * packet type at 4-7, the device type at 8-11 and the data length at 12-15, data from 16.
 */
public class ProtocolPacket {

    private final int type;
    private final byte[] data;

    public ProtocolPacket(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
