package com.cydedex.data.base;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A record the cloud sends as JSON: each model reads itself from and writes itself to a JSON
 * object.
 */
public abstract class BaseDataModel implements Serializable {

    /** A new model of the given class read from data, or null when it cannot be made or read. */
    public static <T extends BaseDataModel> T createFromJson(Class<T> type, JSONObject data) {
        try {
            T model = type.newInstance();
            return model.fromJsonObj(data) ? model : null;
        } catch (InstantiationException | IllegalAccessException e) {
            return null;
        }
    }

    /** Reads the fields from data; false when it cannot. */
    public abstract boolean fromJsonObj(JSONObject data);

    public abstract JSONObject toJsonObj();
}
