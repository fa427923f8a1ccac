package com.cydedex.data;

/**
 * A battery's level as the cloud reports it for a device or an accessory (battery_level).
 */
public enum BatteryLevel {
    UNSUPPORT(0), FULL(1), LOW(2), HIGH_50(3), HIGH_75(4), HIGH_80(5);

    private final int value;

    BatteryLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /** The level of the cloud's value; LOW for a value it does not name. */
    public static BatteryLevel valueOf(int value) {
        for (BatteryLevel level : values()) {
            if (level.value == value) return level;
        }
        return LOW;
    }
}
