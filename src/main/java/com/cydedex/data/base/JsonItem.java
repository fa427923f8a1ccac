package com.cydedex.data.base;

import org.json.JSONObject;

/**
 * One entry of a reply's "data" list, kept as the JSON the cloud sent.
 */
public class JsonItem {

    public final JSONObject json;

    public JsonItem(JSONObject json) {
        this.json = json;
    }
}
