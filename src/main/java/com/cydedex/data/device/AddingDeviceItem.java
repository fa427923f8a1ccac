package com.cydedex.data.device;

import org.json.JSONObject;

/**
 * A device that came online to be added and nobody holds yet, as the cloud's adding list gives
 * it: its id, type, picture and the days of free cloud service it brings.
 */
public class AddingDeviceItem {

    public String physical_id;
    public String device_id;
    public int device_type;
    public String pic_url;
    public int trial_duration;

    public static AddingDeviceItem fromJson(JSONObject json) {
        AddingDeviceItem item = new AddingDeviceItem();
        item.physical_id = json.optString("physical_id");
        item.device_id = json.optString("device_id");
        item.device_type = json.optInt("device_type");
        item.pic_url = json.optString("pic_url");
        item.trial_duration = json.optInt("trial_duration");
        return item;
    }
}
