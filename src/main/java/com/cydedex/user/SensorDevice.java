package com.cydedex.user;

import java.io.Serializable;

/**
 * A sensor paired to a hub, as the local database keeps it (TB_sensorInfo): MAC, name, type,
 * sensor ID and the hub's ID.
 */
public class SensorDevice implements Serializable {

    public String mac = "";
    public String name = "";
    public int type;
    public String sensorId = "";
    public String ipuId = "";
}
