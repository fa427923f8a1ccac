package com.cydedex.module.access;

/**
 * Tells the accessory types (sensors and other devices paired to a hub or camera).
 */
public class AccessTypeChecker {

    /** Accessories are numbered from 200 to 399. */
    public static boolean isAccessType(int type) {
        return type >= 200 && type < 400;
    }
}
