package com.cydedex.data.device;

import java.io.Serializable;

/**
 * A device found on the LAN, as it answered a search: its id, where it listens, its model and
 * how many channels it has.
 */
public class AddDevInfo implements Serializable {

    public String device_id;
    public String ip;
    public int port;
    /** The product model (SKU). */
    public String devModel;
    public int channel_count;
}
