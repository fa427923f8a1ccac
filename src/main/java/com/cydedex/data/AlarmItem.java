package com.cydedex.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One alarm record as the cloud keeps it: the device it came from, when, and its video.
 */
public class AlarmItem implements Serializable {

    public String id;
    /** The physical id of the device that raised the alarm. */
    public String from_id;
    /** Seconds since 1970. */
    public long create_time;
    public String video_file_url;
    /** The key the video is encrypted with. */
    public String aes_key;

    public static AlarmItem fromJson(JSONObject json) {
        AlarmItem item = new AlarmItem();
        item.id = json.optString("id");
        item.from_id = json.optString("from_id");
        item.create_time = json.optLong("create_time");
        item.video_file_url = json.optString("video_file_url");
        item.aes_key = json.optString("aes_key");
        return item;
    }
}
