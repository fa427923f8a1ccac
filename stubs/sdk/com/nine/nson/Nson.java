package com.nine.nson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Nson JSON mapper (com.nine.nson), which no registry serves: it hands on to
 * Gson. JSON keys map to the fields of the same name; keys without a field are left out.
 */
public class Nson {

    /** Fills target's fields in place from json; a value of the wrong type throws. */
    public static void fromJson(final Object target, JSONObject json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(target.getClass(), new InstanceCreator<Object>() {
            @Override
            public Object createInstance(java.lang.reflect.Type type) {
                return target;
            }
        }).create();
        gson.fromJson(json.toString(), target.getClass());
    }

    /** The object's fields as JSON. */
    public static JSONObject toJson(Object source) {
        try {
            return new JSONObject(new Gson().toJson(source));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
