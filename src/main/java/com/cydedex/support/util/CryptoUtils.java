package com.cydedex.support.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a device password as the cloud keeps it: Base64 of its UTF-8 bytes.
 */
public class CryptoUtils {

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
