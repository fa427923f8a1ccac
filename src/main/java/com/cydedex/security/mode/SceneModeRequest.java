/*
 * Builds the three scene-mode requests on the device-manager host; post adds the account token and
 * turns HttpApi's answer into one handler message. arg1 is 3 when no JSON came back, 1 when the
 * result is SUCCESS and 2 otherwise, while arg2 carries the raw result. A success with a "data"
 * object puts a SceneMode parsed by fromJson in msg.obj, and for a save it also gives the passed
 * mode the returned mode_id. toJson and fromJson use the same keys for the mode's fields and its
 * sensors.
 */
package com.cydedex.security.mode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydedex.api.AccountApi;
import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;
import com.cydedex.security.SceneMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads, saves and deletes scene modes on the cloud. Each answer reaches the handler as what (the
 * caller's code) with arg1 1 on success (obj the mode read), 2 when the cloud refused (arg2 its
 * code) and 3 when it could not be reached.
 */
public class SceneModeRequest {

    /**
     * Keeps nothing; each call takes its own handler.
     */
    public SceneModeRequest(Context context, Handler handler) {
    }

    /** Reads the modes named in modes (a JSON array of {"id"}); createNew 1 makes a missing one. */
    public void sendRequest(Context context, Handler handler, int what, String userId, String modes, int page,
                            int createNew) {
        // page and createNew are sent as text, so page 2 goes out as "2".
        post("/mode/detail", new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/mode/detail").put("user_id", userId)
                .put("modes", modes).put("page", page).put("create", createNew), handler, what, null);
    }

    /** Saves mode; a new mode takes the ID the cloud gives it. */
    public void sendSave(Context context, Handler handler, int what, String userId, SceneMode mode) {
        try {
            post("/mode/save", new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/mode/save").put("user_id", userId)
                    .put("mode", toJson(mode).toString()), handler, what, mode);
        } catch (JSONException e) {
            // A mode that cannot be turned into JSON is reported as 3, the same as an unreachable
            // cloud, and no request is sent.
            handler.sendMessage(handler.obtainMessage(what, 3, 0));
        }
    }

    public void sendDelete(Context context, Handler handler, int what, String userId, String modeId) {
        post("/mode/delete", new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/mode/delete").put("user_id", userId)
                .put("mode_id", modeId), handler, what, null);
    }

    private void post(String path, HttpParams params, final Handler handler, final int what, final SceneMode saved) {
        // The token is added last, so it replaces any "token" field already put.
        params.put("token", AccountApi.getToken());
        HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                Message msg = handler.obtainMessage(what);
                // For example, a network failure gives NETWORK_ERROR with a null json, so arg1 is
                // 3 and arg2 is -1. A reply {"result":100100007} gives arg1 2 and arg2 100100007.
                // A reply with no "result" is non-null but reads as NETWORK_ERROR, so arg1 is 2.
                msg.arg1 = json == null ? 3 : ResultCodes.isSuccess(result) ? 1 : 2;
                msg.arg2 = result;
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (msg.arg1 == 1 && data != null) {
                    // saved is non-null only for sendSave; the caller's own mode object is
                    // changed, and it gets "" when data has no mode_id.
                    if (saved != null) saved.setmodeID(data.optString("mode_id"));
                    // obj is a new SceneMode parsed from data, not the saved object.
                    msg.obj = fromJson(data);
                }
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Each sensor's settings are nested in three objects: "sets" holds detection, "acts_ipu" the
     * hub's actions and "acts_cloud" the cloud's actions.
     */
    static JSONObject toJson(SceneMode mode) throws JSONException {
        JSONArray sensors = new JSONArray();
        for (ModeSensor s : mode.getmodeSensors()) {
            sensors.put(new JSONObject().put("DeviceId", s.getSensorID()).put("device_name", s.getName())
                    .put("SensorType", s.getSensorType())
                    .put("sets", new JSONObject().put("detect", s.getDetect()).put("detect_display", s.getDetect_display()))
                    .put("acts_ipu", new JSONObject().put("alarm", s.getIpuAlarm()).put("log", s.getIpu_log())
                            .put("siren", s.getIpu_siren()))
                    .put("acts_cloud", new JSONObject().put("alarm", s.getCloud_alarm()).put("msg", s.getCloud_msg())
                            .put("push", s.getCloud_push())));
        }
        return new JSONObject().put("mode_id", mode.getmodeID()).put("mode_type", mode.getmType())
                .put("mode_name", mode.getmodeName()).put("run_status", mode.getRunstatus())
                .put("entry_delay", mode.getEntry_delay()).put("exit_delay", mode.getExit_delay()).put("sensor", sensors);
    }

    static SceneMode fromJson(JSONObject json) {
        SceneMode mode = new SceneMode();
        mode.setmodeID(json.optString("mode_id"));
        mode.setmType(json.optInt("mode_type"));
        mode.setmodeName(json.optString("mode_name"));
        // run_status defaults to "0", as a new SceneMode does; missing numbers read as 0 and
        // missing text as "".
        mode.setRunstatus(json.optString("run_status", "0"));
        mode.setEntry_delay(json.optInt("entry_delay"));
        mode.setExit_delay(json.optInt("exit_delay"));
        JSONArray sensors = json.optJSONArray("sensor");
        for (int i = 0; sensors != null && i < sensors.length(); i++) {
            JSONObject item = sensors.optJSONObject(i);
            ModeSensor s = new ModeSensor();
            s.setSensorID(item.optString("DeviceId"));
            s.setName(item.optString("device_name"));
            s.setSensorType(item.optInt("SensorType"));
            JSONObject sets = item.optJSONObject("sets");
            // A missing sub-object leaves those sensor settings as a new ModeSensor has them.
            if (sets != null) {
                s.setDetect(sets.optInt("detect"));
                s.setDetect_display(sets.optInt("detect_display"));
            }
            JSONObject ipu = item.optJSONObject("acts_ipu");
            if (ipu != null) {
                s.setIpuAlarm(ipu.optInt("alarm"));
                s.setIpu_log(ipu.optInt("log"));
                s.setIpu_siren(ipu.optInt("siren"));
            }
            JSONObject cloud = item.optJSONObject("acts_cloud");
            if (cloud != null) {
                s.setCloud_alarm(cloud.optInt("alarm"));
                s.setCloud_msg(cloud.optInt("msg"));
                s.setCloud_push(cloud.optInt("push"));
            }
            mode.getmodeSensors().add(s);
        }
        return mode;
    }
}
