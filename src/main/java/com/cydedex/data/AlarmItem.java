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
        item.type = json.optInt("type");
        item.cloud_playback = json.optInt("cloud_playback");
        item.view_type = json.optInt("view_type");
        item.moving_object = json.optString("moving_object");
        item.image_url = json.optString("image_url");
        return item;
    }

    /** The kind of alarm (11 a doorbell's call, 24 and 25 notices). */
    public int type;
    /** 0 a clip kept on the device, 1 or 2 a clip in the cloud. */
    public int cloud_playback;
    /** 0 a clip to download, 3 a stretch of the recording to play. */
    public int view_type;
    /** What moved: People, Vehicle, Animal or Normal; empty when unknown. */
    public String moving_object = "";
    /** The picture's name, or a JSON array of them. */
    public String image_url = "";

    /** What happened, for a list: the kind of alarm and the device's name. */
    public String getDescribe(com.cydedex.data.device.DeviceItem device) {
        String what = moving_object == null || moving_object.isEmpty() ? "Motion" : moving_object;
        return device == null ? what : what + " - " + device.getDeviceName();
    }

    /** The picture's name at a size (1 small to 3 large), as the file server names it. */
    public String getUrl(int size) {
        return image_url == null || image_url.isEmpty() ? "" : image_url + "?size=" + size;
    }
}
