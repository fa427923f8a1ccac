/*
 * Null and zero-length text count as empty; whitespace-only text does not.
 */
package com.cydedex.support.util;

/**
 * Checks on text.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
