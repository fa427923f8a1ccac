/*
 * Holds one keypad password entry and converts it to and from JSON through Nson: name, secret,
 * enabled and primary flags, schedule type, begin and end times, and repeat patterns. Accessor
 * names differ from the fields they touch. getBegin_ts reads begin_time, getPwd reads password,
 * getEnable_state reads enabled and getDisplay_repeat reads DisplayRepeat.
 */
package com.cydedex.ui.devset;

import com.cydedex.data.base.BaseDataModel;
import com.nine.nson.Nson;

import org.json.JSONObject;

public class KeyPad_PWD extends BaseDataModel {
    /**
     * Schedule type codes are not numbered in declaration order: always is 1, temporary is 2,
     * regularly is 3.
     */
    public static int schedule_always = 1;
    public static int schedule_regularly = 3;
    public static int schedule_temporary = 2;
    public long create_time;
    public String id = "";
    public String Guid = "";
    public String physical_id = "";
    public int enabled = 1;
    public String name = "";
    public String password = "";
    public int is_primary = 1;
    public String begin_time = "";
    public String end_time = "";
    public String begin_repeat = "0000000";
    public String end_repeat = "0000000";
    public String DisplayRepeat = "0000000";
    /**
     * Starts at 1, the schedule_always code, and the constructor sets it to 1 again.
     */
    public int schedule_type = 1;
    public long update_time;

    /**
     * Runs after the field initializers and replaces several of them. is_primary ends as 0 instead
     * of 1, begin_repeat and end_repeat end as empty strings instead of 0000000, and DisplayRepeat
     * ends as 000000.
     */
    public KeyPad_PWD() {
        setId("");
        setName("");
        setPwd("");
        setIs_primary(0);
        setBegin_ts("");
        setEnd_ts("");
        setBegin_repeat("");
        setEnd_repeat("");
        setDisplay_repeat("000000");
        setEnable_state(1);
        setSchedule_type(1);
    }

    /**
     * Delegates to the generic BaseDataModel factory with this class as the target type.
     */
    public static KeyPad_PWD createFromJson(JSONObject data) {
        return BaseDataModel.createFromJson(KeyPad_PWD.class, data);
    }

    public String getBegin_repeat() {
        return this.begin_repeat;
    }

    public String getBegin_ts() {
        return this.begin_time;
    }

    public String getDisplay_repeat() {
        return this.DisplayRepeat;
    }

    public int getEnable_state() {
        return this.enabled;
    }

    public String getEnd_repeat() {
        return this.end_repeat;
    }

    public String getEnd_ts() {
        return this.end_time;
    }

    public String getId() {
        return this.id;
    }

    public int getIs_primary() {
        return this.is_primary;
    }

    public String getName() {
        return this.name;
    }

    public String getPwd() {
        return this.password;
    }

    public int getSchedule_type() {
        return this.schedule_type;
    }

    public void setBegin_repeat(String begin_repeat) {
        this.begin_repeat = begin_repeat;
    }

    public void setBegin_ts(String ts) {
        this.begin_time = ts;
    }

    public void setDisplay_repeat(String displayrepeat) {
        this.DisplayRepeat = displayrepeat;
    }

    public void setEnable_state(int state) {
        this.enabled = state;
    }

    public void setEnd_repeat(String end_repeat) {
        this.end_repeat = end_repeat;
    }

    public void setEnd_ts(String ts) {
        this.end_time = ts;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_primary(int is_primary) {
        this.is_primary = is_primary;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPwd(String pwd) {
        this.password = pwd;
    }

    public void setSchedule_type(int schedule_type) {
        this.schedule_type = schedule_type;
    }

    @Override
    public boolean fromJsonObj(JSONObject data) {
        try {
            Nson.fromJson(this, data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public JSONObject toJsonObj() {

        return Nson.toJson(this);
    }
}
