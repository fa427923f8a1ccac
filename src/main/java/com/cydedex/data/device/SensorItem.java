package com.cydedex.data.device;

import com.nine.nson.Nson;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One sensor of a hub as the cloud's sensor list gives it (fields by their JSON keys).
 */
public class SensorItem implements Serializable {

    public String DeviceId;
    public int DeviceType;
    /** The hub it is paired to. */
    public String physical_id;
    public String device_name;
    public String device_model;
    public int SensorType;
    /** 0 online. */
    public int ConnectStatus;
    public int use_on;
    public String device_version;
    public int channel_id;
    public String local_pwd;
    public int id;
    public String create_time;
    public String bind_time;
    public int ArmedType;
    public int Status;
    public int OpenCloseStatus;
    public int Power;
    public int PowerSupplyMode;
    public int IsActive;
    public String config;

    public static SensorItem createFromJson(JSONObject json) {
        SensorItem item = new SensorItem();
        Nson.fromJson(item, json);
        return item;
    }
}
