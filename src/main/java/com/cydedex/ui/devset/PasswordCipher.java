package com.cydedex.ui.devset;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The keypad PIN cipher: a PIN travels to the cloud and the keypad only encrypted, as AES-128
 * (ECB, PKCS#5 padding) under the app's cipher key (its first 16 bytes, zero-padded), written as
 * upper-case hex.
 */
public class PasswordCipher {

    public static String encrypt(String key, String plain) {
        byte[] data = run(Cipher.ENCRYPT_MODE, key, plain.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }

    /** The PIN in hex text made by encrypt under the same key; other text throws. */
    public static String decrypt(String key, String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(run(Cipher.DECRYPT_MODE, key, data), StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, String key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16);
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
