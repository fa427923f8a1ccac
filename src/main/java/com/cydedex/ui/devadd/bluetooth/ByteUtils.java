package com.cydedex.ui.devadd.bluetooth;

/**
 * Bytes as text for the Bluetooth log.
 */
class ByteUtils {

    static String bytesToHex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02X", b));
        return text.toString();
    }
}
