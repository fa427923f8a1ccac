package com.cydedex.core.protocol;

/**
 * Builds the search datagram (type 1) that cameras on the LAN answer.
 */
public class SearchPacketBuilder {

    public static byte[] buildSearchPacket(int deviceType) {
        return ProtocolBuilder.build(1, deviceType, null);
    }
}
