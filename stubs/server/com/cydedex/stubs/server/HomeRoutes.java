/*
 * Registers device settings paths on the CloudServer that act on the session account's device list
 * kept by DeviceRoutes. route looks up the account by session, finds the device named by
 * "physical_id" in that list, and answers a token error or BAD_PARAMS before any handler runs. The
 * handlers change the shared device records in place. A hub's sensors are the account's devices
 * whose "hub_id" equals the hub's physical id, so removing a sensor drops that whole device from
 * the account.
 */
package com.cydedex.stubs.server;

import static com.cydedex.stubs.server.CloudServer.BAD_PARAMS;
import static com.cydedex.stubs.server.CloudServer.OK;
import static com.cydedex.stubs.server.CloudServer.get;
import static com.cydedex.stubs.server.CloudServer.ok;
import static com.cydedex.stubs.server.CloudServer.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The cloud stand-in's paths of the home list and the device settings pages, on DeviceRoutes'
 * devices: removing a device, its general fields, a hub's sensors (its devices with its hub_id),
 * a hub's alarm sounds and a siren's sounds, kept on the device's record.
 */
class HomeRoutes {

    private interface DeviceAnswer {
        JSONObject answer(List<JSONObject> owned, JSONObject device, Map<String, String> p) throws JSONException;
    }

    static void install(CloudServer cloud) {
        route(cloud, "/device/remove", (owned, d, p) -> {
            owned.remove(d);
            return result(OK);
        });
        route(cloud, "/device/modify", (owned, d, p) -> {
            for (String key : new String[]{"device_name", "time_zone", "location"}) {
                if (!get(p, key).isEmpty()) d.put(key, get(p, key));
            }
            return result(OK);
        });
        route(cloud, "/hub/sensor_list", (owned, hub, p) -> {
            JSONArray sensors = new JSONArray();
            for (JSONObject d : owned) {
                if (!id(hub).equals(d.optString("hub_id"))) continue;
                sensors.put(new JSONObject().put("DeviceId", id(d)).put("DeviceType", d.optInt("device_type"))
                        .put("physical_id", id(hub)).put("device_name", d.optString("device_name"))
                        .put("channel_id", d.optInt("channel_id")).put("Status", d.optInt("no_read_num"))
                        .put("ConnectStatus", d.optInt("device_online")));
            }
            return ok(new JSONObject().put("sensor_list", sensors));
        });
        route(cloud, "/hub/set_sensors", (owned, hub, p) -> {
            JSONArray changes = new JSONArray(get(p, "sensors"));
            for (int i = 0; i < changes.length(); i++) {
                JSONObject change = changes.getJSONObject(i);
                JSONObject sensor = find(owned, change.optString("physical_id"));
                if (sensor == null || !id(hub).equals(sensor.optString("hub_id"))) return result(BAD_PARAMS);
                for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("physical_id") && !key.equals("channel_id")) sensor.put(key, change.get(key));
                }
            }
            return result(OK);
        });
        route(cloud, "/hub/remove_sensors", (owned, hub, p) -> {
            JSONArray gone = new JSONArray(get(p, "sensors"));
            for (int i = 0; i < gone.length(); i++) {
                JSONObject sensor = find(owned, gone.getJSONObject(i).optString("physical_id"));
                if (sensor == null || !id(hub).equals(sensor.optString("hub_id"))) return result(BAD_PARAMS);
                owned.remove(sensor);
            }
            return result(OK);
        });
        route(cloud, "/hub/data", (owned, hub, p) -> {
            JSONObject data = new JSONObject();
            for (String key : new String[]{"alarm_voice_volume", "arm_on_switch", "alarm_prompt_switch"}) {
                if (hub.has(key)) data.put(key, hub.get(key));
            }
            return ok(data);
        });
        route(cloud, "/hub/set_voice", (owned, hub, p) -> {
            hub.put("voice", new JSONArray(get(p, "voice")));
            if (!get(p, "voice_delay").isEmpty()) hub.put("voice_delay", new JSONArray(get(p, "voice_delay")));
            return result(OK);
        });
        route(cloud, "/siren/info", (owned, siren, p) -> result(OK).put("siren_info",
                new JSONObject().put("VoiceConfig", siren.optJSONArray("VoiceConfig") == null ? new JSONArray()
                        : siren.getJSONArray("VoiceConfig"))));
        route(cloud, "/siren/set_voice", (owned, siren, p) -> {
            siren.put("VoiceConfig", new JSONArray(get(p, "VoiceConfig")));
            return result(OK);
        });
    }

    /** A path about one of the session account's devices, named by "physical_id". */
    private static void route(CloudServer cloud, String path, DeviceAnswer answer) {
        cloud.route(path, p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            List<JSONObject> owned = DeviceRoutes.of(cloud).devicesOf(account);
            JSONObject device = find(owned, get(p, "physical_id"));
            return device == null ? result(BAD_PARAMS) : answer.answer(owned, device, p);
        });
    }

    private static JSONObject find(List<JSONObject> devices, String physicalId) {
        for (JSONObject d : devices) if (physicalId.equals(id(d))) return d;
        return null;
    }

    private static String id(JSONObject device) {
        return device.optString("physical_id");
    }
}
