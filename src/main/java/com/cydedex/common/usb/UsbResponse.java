package com.cydedex.common.usb;

import org.json.JSONObject;

/**
 * One answer of the camera on the USB link: its operation and its payload.
 */
public class UsbResponse {

    private final int operation;
    private final JSONObject payload;

    public UsbResponse(int operation, JSONObject payload) {
        this.operation = operation;
        this.payload = payload;
    }

    public int getOperation() {
        return operation;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
