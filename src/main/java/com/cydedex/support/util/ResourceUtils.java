package com.cydedex.support.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads raw resources as text or JSON, and fields of JSON objects with defaults.
 */
public class ResourceUtils {

    public static String readRawString(Context context, int rawId) {
        try (InputStream in = context.getResources().openRawResource(rawId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.error("ResourceUtils", "raw " + rawId + ": " + e.getMessage());
            return "";
        }
    }

    /** The raw resource as a JSON object, or null when it is not one. */
    public static JSONObject readRawJsonObject(Context context, int rawId) {
        try {
            return new JSONObject(readRawString(context, rawId));
        } catch (JSONException e) {
            Logger.error("ResourceUtils", "raw " + rawId + ": " + e.getMessage());
            return null;
        }
    }

    /** The text of key in the JSON text json; "" when absent or not JSON. */
    public static String getString(String json, String key) {
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** The number of key in the JSON text json; -1 when absent or not JSON. */
    public static int getInt(String json, String key) {
        try {
            return new JSONObject(json).optInt(key, -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }
}
