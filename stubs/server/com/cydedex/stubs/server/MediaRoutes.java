package com.cydedex.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cloud stand-in's media paths: the alarms of the account's devices between two times (kept
 * in SettingsRoutes' alarm records), deleting one, and the alarm clips themselves under "/clip/"
 * (the bytes a test put in as the cloud's own). A camera's presets (its record's "presets": each
 * with preset_name, trigger_id, device_name, device_type, preset_on) point it at one of its
 * accessories ("passive_device"); the cloud plans are the records' "cloud" (status, end_time).
 */
public class MediaRoutes {

    private static final Map<CloudServer, MediaRoutes> all = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudServer cloud;
    /** Alarm clips by their name under "/clip/". */
    public final Map<String, byte[]> clips = new HashMap<>();

    private MediaRoutes(CloudServer cloud) {
        this.cloud = cloud;
    }

    public static MediaRoutes of(CloudServer cloud) {
        return all.get(cloud);
    }

    static void install(CloudServer cloud) {
        MediaRoutes m = new MediaRoutes(cloud);
        all.put(cloud, m);
        cloud.route("/alarm/list", p -> cloud.session(p) == null ? CloudServer.result(cloud.tokenError(p)) : m.list(cloud.session(p), p));
        cloud.route("/alarm/delete", p -> cloud.session(p) == null ? CloudServer.result(cloud.tokenError(p)) : m.delete(cloud.session(p), p));
        m.deviceRoute("/preset/list", (d, p) -> CloudServer.ok(presets(d)));
        m.deviceRoute("/preset/access_list", (d, p) -> CloudServer.ok(accessList(d)));
        m.deviceRoute("/preset/add", (d, p) -> {
            JSONObject access = ExtrasRoutes.accessory(d, CloudServer.get(p, "trigger_id"));
            String name = CloudServer.get(p, "preset_name");
            if (access == null || name.isEmpty() || preset(d, name) != null || boundTo(d, access) != null) {
                return CloudServer.result(CloudServer.BAD_PARAMS);
            }
            presets(d).put(bind(new JSONObject().put("preset_name", name).put("preset_on", 1), access));
            return CloudServer.result(CloudServer.OK);
        });
        m.deviceRoute("/preset/modify", (d, p) -> {
            JSONObject preset = preset(d, CloudServer.get(p, "preset_name"));
            JSONObject access = ExtrasRoutes.accessory(d, CloudServer.get(p, "trigger_id"));
            if (preset == null || access == null || (boundTo(d, access) != null && boundTo(d, access) != preset)) {
                return CloudServer.result(CloudServer.BAD_PARAMS);
            }
            preset.put("preset_name", CloudServer.get(p, "new_name"));
            bind(preset, access);
            return CloudServer.result(CloudServer.OK);
        });
        m.deviceRoute("/preset/set_on", (d, p) -> {
            JSONObject preset = preset(d, CloudServer.get(p, "preset_name"));
            if (preset == null) return CloudServer.result(CloudServer.BAD_PARAMS);
            preset.put("preset_on", Integer.parseInt(CloudServer.get(p, "preset_on")));
            return CloudServer.result(CloudServer.OK);
        });
        m.deviceRoute("/preset/delete", (d, p) -> {
            JSONArray presets = presets(d);
            for (int i = 0; i < presets.length(); i++) {
                if (presets.getJSONObject(i).optString("preset_name").equals(CloudServer.get(p, "preset_name"))) {
                    presets.remove(i);
                    return CloudServer.result(CloudServer.OK);
                }
            }
            return CloudServer.result(CloudServer.BAD_PARAMS);
        });
        cloud.serve("/clip/", e -> {
            byte[] clip;
            synchronized (m) {
                clip = m.clips.get(e.getRequestURI().getPath().substring("/clip/".length()));
            }
            e.getResponseHeaders().set("Content-Type", "video/mp4");
            e.sendResponseHeaders(clip == null ? 404 : 200, clip == null ? -1 : clip.length);
            try (OutputStream out = e.getResponseBody()) {
                if (clip != null) out.write(clip);
            }
        });
    }

    /** The alarms of the account's devices (or of "dev_id") from "from" to "to" (seconds), newest first. */
    private JSONObject list(CloudServer.Account a, Map<String, String> p) throws JSONException {
        long from = Long.parseLong(CloudServer.get(p, "from")), to = Long.parseLong(CloudServer.get(p, "to"));
        String only = p.get("dev_id");
        java.util.List<JSONObject> found = new java.util.ArrayList<>();
        int notRead = 0;
        for (JSONObject device : DeviceRoutes.of(cloud).devicesOf(a)) {
            String id = device.optString("physical_id");
            if (only != null && !only.equals(id)) continue;
            JSONArray alarms = cloud.settings.alarms(id);
            synchronized (cloud.settings) {
                for (int i = 0; i < alarms.length(); i++) {
                    JSONObject alarm = alarms.getJSONObject(i);
                    long time = alarm.optLong("create_time");
                    if (time < from || time > to) continue;
                    found.add(alarm);
                    if (alarm.optInt("read") == 0) notRead++;
                }
            }
        }
        found.sort((x, y) -> Long.compare(y.optLong("create_time"), x.optLong("create_time")));
        return CloudServer.ok(new JSONObject().put("alarms", new JSONArray(found)).put("count_not_read", notRead));
    }

    /** Deletes the alarm "alarm_id" of the account's device "dev_id"; answers the ids deleted. */
    private JSONObject delete(CloudServer.Account a, Map<String, String> p) throws JSONException {
        String devId = CloudServer.get(p, "dev_id");
        JSONArray deleted = new JSONArray();
        if (DeviceRoutes.of(cloud).deviceOf(a.userId, devId) == null) return CloudServer.result(SettingsRoutes.NO_SUCH_DEVICE);
        JSONArray alarms = cloud.settings.alarms(devId);
        synchronized (cloud.settings) {
            for (int i = alarms.length() - 1; i >= 0; i--) {
                if (alarms.getJSONObject(i).optString("id").equals(CloudServer.get(p, "alarm_id"))) {
                    alarms.remove(i);
                    deleted.put(CloudServer.get(p, "alarm_id"));
                }
            }
        }
        return CloudServer.ok(deleted);
    }

    private interface DeviceAnswer {
        JSONObject answer(JSONObject device, Map<String, String> p) throws JSONException;
    }

    /** A path about one of the session account's devices ("physical_id"), answered under the store's lock. */
    private void deviceRoute(String path, DeviceAnswer answer) {
        cloud.route(path, p -> {
            CloudServer.Account a = cloud.session(p);
            if (a == null) return CloudServer.result(cloud.tokenError(p));
            JSONObject device = DeviceRoutes.of(cloud).deviceOf(a.userId, CloudServer.get(p, "physical_id"));
            if (device == null) return CloudServer.result(SettingsRoutes.NO_SUCH_DEVICE);
            synchronized (cloud) {
                return answer.answer(device, p);
            }
        });
    }

    /** The device's presets (made empty on first use). */
    public static JSONArray presets(JSONObject device) throws JSONException {
        if (device.optJSONArray("presets") == null) device.put("presets", new JSONArray());
        return device.getJSONArray("presets");
    }

    private static JSONObject preset(JSONObject device, String name) throws JSONException {
        JSONArray presets = presets(device);
        for (int i = 0; i < presets.length(); i++) {
            if (presets.getJSONObject(i).optString("preset_name").equals(name)) return presets.getJSONObject(i);
        }
        return null;
    }

    /** The preset that points at this accessory, or null. */
    private static JSONObject boundTo(JSONObject device, JSONObject access) throws JSONException {
        JSONArray presets = presets(device);
        for (int i = 0; i < presets.length(); i++) {
            if (presets.getJSONObject(i).optString("trigger_id").equals(access.optString("physical_id"))) {
                return presets.getJSONObject(i);
            }
        }
        return null;
    }

    /** Points the preset at the accessory; the accessory keeps the preset's name. */
    private static JSONObject bind(JSONObject preset, JSONObject access) throws JSONException {
        access.put("preset_name", preset.optString("preset_name"));
        return preset.put("trigger_id", access.optString("physical_id"))
                .put("device_name", access.optString("device_name")).put("device_type", access.optInt("device_type"));
    }

    /** The device's accessories; "free" 1 for those no preset points at. */
    private static JSONArray accessList(JSONObject device) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray accessories = device.optJSONArray("passive_device");
        for (int i = 0; accessories != null && i < accessories.length(); i++) {
            JSONObject access = accessories.getJSONObject(i);
            list.put(new JSONObject().put("hub_id", device.optString("physical_id"))
                    .put("device_type", access.optInt("device_type")).put("device_name", access.optString("device_name"))
                    .put("trigger_id", access.optString("physical_id")).put("free", boundTo(device, access) == null ? 1 : 0));
        }
        return list;
    }
}
