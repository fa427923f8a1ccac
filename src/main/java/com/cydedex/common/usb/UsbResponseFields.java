/*
 * Turns the JSON payload of one camera answer into a flat map under the payload's own keys, such
 * as the constants below. Each number becomes an Integer and every other value becomes its text,
 * whatever the key.
 */
package com.cydedex.common.usb;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The fields of the camera's answers on the USB link: results and states are Integers, the rest
 * text.
 */
public class UsbResponseFields {

    public static final String KEY_START_COMM_RESULT = "start_comm_result";
    public static final String KEY_SET_WIFI_RESULT = "set_wifi_result";
    public static final String KEY_NETWORK_STATE = "network_state";
    public static final String KEY_CAMERA_MAC = "mac";
    public static final String KEY_REGISTER_CODE = "register_code";
    public static final String KEY_REGISTER_TOKEN = "register_token";
    public static final String KEY_FIRMWARE_VERSION = "firmware_version";
    public static final String KEY_HARDWARE_VERSION = "hardware_version";
    public static final String KEY_PRODUCT_MODEL = "product_model";
    public static final String KEY_PRODUCT_TYPE = "product_type";
    public static final String KEY_CAMERA_IP = "ip";

    /** The answer's fields by key; null for no answer. */
    public static Map<String, Object> toMap(UsbResponse response) {
        // A missing answer and an answer with no payload both give null rather than an empty map,
        // so callers must check for null.
        if (response == null || response.getPayload() == null) return null;
        Map<String, Object> fields = new HashMap<>();
        JSONObject payload = response.getPayload();
        for (Iterator<String> keys = payload.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = payload.opt(key);
            // The type alone decides the conversion: intValue truncates, so 2.9 becomes 2, and a
            // long past the int range wraps. A nested object or array becomes its JSON text, and a
            // JSON null becomes the string "null".
            fields.put(key, value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : String.valueOf(value));
        }
        return fields;
    }
}
