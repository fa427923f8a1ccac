package com.cydedex.core.protocol;

/**
 * Builds the packets that open a camera's upgrade link: 141 asks for its key, 143 answers with
 * the key enciphered.
 */
public class FilePacketBuilder {

    public static byte[] buildHandshakePacket(int deviceType) {
        return ProtocolBuilder.build(141, deviceType, null);
    }

    public static byte[] buildAuthPacket(byte[] encryptedKey, int deviceType) {
        return ProtocolBuilder.build(143, deviceType, encryptedKey);
    }
}
