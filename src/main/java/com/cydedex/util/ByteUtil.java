package com.cydedex.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte helpers for the hub's packets (head, op code, version, length, payload). Ranges are given
 * by their first and last index, both included; ints are little-endian, as in op code {2, 0, 0, 0}.
 */
public class ByteUtil {

    /**
     * Copies src[start..end] into dest from destPos. Returns false and copies nothing when either
     * range does not fit its array.
     */
    public static boolean copyRange(byte[] dest, int destPos, byte[] src, int start, int end) {
        int count = end - start + 1;
        if (start < 0 || destPos < 0 || count < 0
                || end >= src.length || destPos + count > dest.length) {
            return false;
        }
        System.arraycopy(src, start, dest, destPos, count);
        return true;
    }

    /**
     * True when data[start..end] equals expected from expectedPos on; false when a range runs
     * past its array.
     */
    public static boolean rangeEquals(byte[] expected, int expectedPos, byte[] data, int start, int end) {
        int count = end - start + 1;
        if (start < 0 || expectedPos < 0 || count < 0
                || end >= data.length || expectedPos + count > expected.length) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            if (expected[expectedPos + i] != data[start + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The text of data[start..end]; see toText.
     */
    public static String rangeToText(byte[] data, int start, int end) {
        byte[] range = new byte[end - start + 1];
        System.arraycopy(data, start, range, 0, range.length);
        return toText(range);
    }

    /**
     * One character per byte (ISO-8859-1), so character offsets match byte offsets; the zero
     * bytes that pad a buffer after its content are dropped.
     */
    public static String toText(byte[] data) {
        int length = data.length;
        while (length > 0 && data[length - 1] == 0) {
            length--;
        }
        return new String(data, 0, length, StandardCharsets.ISO_8859_1);
    }

    /**
     * The little-endian int in data[0..3].
     */
    public static int toInt(byte[] data) {
        return (data[0] & 0xff) | (data[1] & 0xff) << 8 | (data[2] & 0xff) << 16 | (data[3] & 0xff) << 24;
    }

    /**
     * value as 4 little-endian bytes.
     */
    public static byte[] fromInt(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * All bytes as hex pairs separated by spaces; "null" for null.
     */
    public static String toHexString(byte[] data) {
        return data == null ? "null" : toHexString(data, data.length);
    }

    /**
     * The first length bytes as hex pairs separated by spaces.
     */
    public static String toHexString(byte[] data, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", data[i] & 0xff));
        }
        return text.toString();
    }

    /**
     * Each byte as two upper-case hex characters (ASCII), so 16 bytes give 32; the form keys and
     * their ciphers travel in.
     */
    public static byte[] toHexAscii(byte[] data) {
        return toHexString(data).replace(" ", "").getBytes(StandardCharsets.US_ASCII);
    }
}
