/*
 * Collects form fields in insertion order and encodes them as the POST body that HttpApi.send
 * writes; hostType and path are what HttpApi joins into the URL.
 */
package com.cydedex.network;

import com.cydedex.net.DeviceModelUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the cloud: which host serves it, the path, and the form fields sent.
 */
public class HttpParams {

    public final DeviceModelUtil.HostType hostType;
    public final String path;
    /**
     * Keeps insertion order; putting an existing key replaces its value but keeps its first
     * position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public HttpParams(DeviceModelUtil.HostType hostType, String path) {
        this.hostType = hostType;
        this.path = path;
    }

    public HttpParams put(String key, Object value) {
        // Every value is stored as text, so put("page", 2) stores "2" and a null value becomes
        // "null".
        params.put(key, String.valueOf(value));
        return this;
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String encode() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                // Keys and values are encoded separately, for example a = "x y", b = "1&2" gives
                // "a=x+y&b=1%262".
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this exception is not expected.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
