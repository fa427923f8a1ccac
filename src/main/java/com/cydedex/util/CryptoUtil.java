package com.cydedex.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the device links' key exchange: AES in ECB mode without padding, so data is a
 * whole number of 16-byte blocks and key 16, 24 or 32 bytes.
 */
public class CryptoUtil {

    /** data enciphered with key; null when either does not fit. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
