package com.cydedex.stubs.device;

import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * The firmware images the device stand-ins take: the body followed by its CRC-32, little-endian.
 * A device keeps an image only when the check holds.
 */
public final class FirmwareImage {

    private FirmwareImage() {
    }

    public static byte[] make(byte[] body) {
        byte[] image = Arrays.copyOf(body, body.length + 4);
        long crc = crc(body, body.length);
        for (int i = 0; i < 4; i++) image[body.length + i] = (byte) (crc >> (8 * i));
        return image;
    }

    public static boolean isValid(byte[] image) {
        if (image == null || image.length < 4) return false;
        int n = image.length - 4;
        long stored = 0;
        for (int i = 0; i < 4; i++) stored |= (image[n + i] & 0xffL) << (8 * i);
        return stored == crc(image, n);
    }

    private static long crc(byte[] data, int length) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, length);
        return crc.getValue();
    }
}
