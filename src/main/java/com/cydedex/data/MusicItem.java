package com.cydedex.data;

import org.json.JSONObject;

/**
 * A piece of music the cloud offers, such as a lullaby a camera can play.
 */
public class MusicItem {

    public String id;
    public String name;
    public String url;

    public static MusicItem createFromJsonObj(JSONObject json) {
        MusicItem item = new MusicItem();
        item.id = json.optString("id");
        item.name = json.optString("name");
        item.url = json.optString("url");
        return item;
    }
}
