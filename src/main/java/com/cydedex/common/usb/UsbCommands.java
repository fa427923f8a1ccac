package com.cydedex.common.usb;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The requests the phone sends a camera over the USB accessory link. A frame is the marker byte
 * 0x5A, the operation, the payload's length (two bytes, big-endian) and the payload, a JSON
 * object; the camera answers each odd operation with the next even one (see UsbResponseParser).
 */
public class UsbCommands {

    public static final byte MARKER = 0x5A;

    public static byte[] startCommunicationRequest() {
        return frame(1, new JSONObject());
    }

    /** The Wi-Fi the camera is to join: its name, password and security mode (0 open). */
    public static byte[] wifiCommand(String ssid, String password, int securityMode) {
        try {
            return frame(3, new JSONObject().put("ssid", ssid).put("pwd", password).put("mode", securityMode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] networkStateRequest() {
        return frame(5, new JSONObject());
    }

    public static byte[] registerInfoRequest() {
        return frame(7, new JSONObject());
    }

    public static byte[] cameraInfoRequest() {
        return frame(11, new JSONObject());
    }

    /** One frame of the link: marker, operation, length, JSON payload. */
    public static byte[] frame(int operation, JSONObject payload) {
        byte[] body = payload.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[4 + body.length];
        frame[0] = MARKER;
        frame[1] = (byte) operation;
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        return frame;
    }
}
