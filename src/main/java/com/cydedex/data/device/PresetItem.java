package com.cydedex.data.device;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A camera preset as the cloud lists it: its name, the accessory it points the camera at
 * (trigger_id, its name and type), its picture and whether it is on.
 */
public class PresetItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String preset_name = "";
    public String device_name = "";
    public int device_type;
    public String trigger_id = "";
    public String pic_url = "";
    /** 1 on, 0 off. */
    public int preset_on;

    public boolean isPreseton() {
        return preset_on == 1;
    }

    public static PresetItem fromJson(JSONObject json) {
        PresetItem item = new PresetItem();
        item.preset_name = json.optString("preset_name");
        item.device_name = json.optString("device_name");
        item.device_type = json.optInt("device_type");
        item.trigger_id = json.optString("trigger_id");
        item.pic_url = json.optString("pic_url");
        item.preset_on = json.optInt("preset_on");
        return item;
    }
}
