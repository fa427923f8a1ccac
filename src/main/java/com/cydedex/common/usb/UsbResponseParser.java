package com.cydedex.common.usb;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads one frame of the USB link (see UsbCommands) into a UsbResponse.
 */
public class UsbResponseParser {

    /** The frame's answer, or null when the bytes are not one whole frame. */
    public static UsbResponse parse(byte[] data) {
        int length = frameLength(data, data == null ? 0 : data.length);
        if (data == null || length != data.length) return null;
        try {
            return new UsbResponse(data[1] & 0xFF,
                    new JSONObject(new String(data, 4, length - 4, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            return null;
        }
    }

    /** The length of the whole frame at the start of the first count bytes, -1 while incomplete. */
    public static int frameLength(byte[] data, int count) {
        if (count < 4 || data[0] != UsbCommands.MARKER) return -1;
        int length = 4 + (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
        return length <= count ? length : -1;
    }
}
