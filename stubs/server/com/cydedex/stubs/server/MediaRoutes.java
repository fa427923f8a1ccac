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
 * (the bytes a test put in as the cloud's own).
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
}
