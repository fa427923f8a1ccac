package com.cydedex.user;

import java.io.Serializable;

/**
 * One iSC3 device: its own ID and the ID of the IPU (hub) it is linked to, "" when unlinked.
 */
public class Isc3Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private String isc3Id = "";
    private String linkId = "";

    public String getIsc3Id() {
        return isc3Id;
    }

    public String getLinkId() {
        return linkId;
    }
}
