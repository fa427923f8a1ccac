package com.cydedex.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One alarm or notice pushed to the phone: which device sent it, of what type, when, and the text
 * and picture the notification shows.
 */
public class PushAlarmInfo implements Serializable, Cloneable {

    public String id;
    public String dev_id;
    public int alarm_type;
    public int channel;
    /** Seconds since 1970. */
    public long create_time;
    /** 1: urgent, 2: a notice. */
    public int is_urgent;
    /** The menu action a type-37 push opens. */
    public int redirect;
    /** What moved: People, Vehicle, Animal or Normal; empty when unknown. */
    public String moving_object;
    public String image_url;
    public String text;
    public String notify_title;
    public String notify_describe;
    /** A doorbell's call: 1 while it rings. */
    public int call_state;

    /** A doorbell's call (type 11) that still rings; a later push of the call tells of it only. */
    public boolean isCalling() {
        return alarm_type == 11 && call_state == 1;
    }

    public boolean isUrgent() {
        return is_urgent == 1;
    }

    public String getNotifyTitle() {
        return notify_title;
    }

    public String getNotifyDescribe() {
        return notify_describe;
    }

    /** A field-by-field copy. */
    public Object copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The alarm as JSON text. */
    @Override
    public String toString() {
        try {
            return new JSONObject().put("id", id).put("dev_id", dev_id).put("alarm_type", alarm_type)
                    .put("channel", channel).put("create_time", create_time).put("is_urgent", is_urgent)
                    .put("redirect", redirect).put("moving_object", moving_object).put("image_url", image_url)
                    .put("text", text).put("notify_title", notify_title)
                    .put("notify_describe", notify_describe).put("call_state", call_state).toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
