package com.cydedex.data.device;

import java.io.Serializable;

/**
 * A device's cloud recording plan as the cloud lists it.
 */
public class CloudDeviceItem implements Serializable {

    public String physical_id;
    /** The plan's state: 0, 1, 3, 5 offered or running; 2, 6 expired; 4 subscribed. */
    public int status;

    /** When the plan ends, in seconds since 1970. */
    public long end_time;
}
