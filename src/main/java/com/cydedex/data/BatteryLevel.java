package com.cydedex.data;

/**
 * A device's battery level as the cloud reports it (battery_level 0 to 4).
 */
public enum BatteryLevel {
    LOW, HIGH_50, HIGH_75, HIGH_80, FULL;

    /** The level of the cloud's value; LOW for a value out of range. */
    public static BatteryLevel valueOf(int value) {
        return value >= 0 && value < values().length ? values()[value] : LOW;
    }
}
