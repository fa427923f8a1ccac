package com.cydedex.stubs.server;

import static com.cydedex.stubs.server.CloudServer.BAD_PARAMS;
import static com.cydedex.stubs.server.CloudServer.OK;
import static com.cydedex.stubs.server.CloudServer.get;
import static com.cydedex.stubs.server.CloudServer.ok;
import static com.cydedex.stubs.server.CloudServer.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The cloud stand-in's paths for accessories, buzzers, lights, cloud storage and faces. Devices
 * and their accessories (each device's "passive_device" array) are DeviceRoutes' records: these
 * paths change them there.
 */
public class ExtrasRoutes {

    private interface DeviceAnswer {
        JSONObject answer(JSONObject device, Map<String, String> p) throws JSONException;
    }

    static void install(CloudServer cloud) {
        // A buzzer command: 1 and 3 sound it, 2 and 5 stop it, 4 rings the doorbell once.
        deviceRoute(cloud, "/device/acc_set", (d, p) -> {
            JSONObject target = get(p, "access_id").isEmpty() ? d : accessory(d, get(p, "access_id"));
            if (target == null) return result(BAD_PARAMS);
            int command = Integer.parseInt(get(p, "command"));
            if (command == 4) target.put("doorbell_rings", target.optInt("doorbell_rings") + 1);
            else target.put("buzzing", command == 1 || command == 3 ? 1 : 0);
            return result(OK);
        });
        deviceRoute(cloud, "/accessory/set_control", (d, p) -> setAccessories(d, get(p, "accessories")));
        deviceRoute(cloud, "/accessory/set_buzzer", (d, p) -> setAccessories(d, get(p, "accessories")));
        // A light's settings (mode, timer, colour, theme): each field is kept on the device.
        deviceRoute(cloud, "/light/set", (d, p) -> {
            JSONObject settings = new JSONObject(get(p, "settings"));
            for (java.util.Iterator<String> k = settings.keys(); k.hasNext(); ) {
                String key = k.next();
                d.put(key, settings.get(key));
            }
            return result(OK);
        });
        // The cloud recording plans of the account's devices (of one when "physical_id" names it):
        // each device's plan status is its record's "cloud_status" (0, no plan, when it has none).
        cloud.route("/cloud/list", p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            JSONArray plans = new JSONArray();
            for (JSONObject d : DeviceRoutes.of(cloud).devicesOf(account)) {
                if (get(p, "physical_id").isEmpty() || get(p, "physical_id").equals(d.optString("physical_id"))) {
                    plans.put(new JSONObject().put("physical_id", d.optString("physical_id"))
                            .put("status", d.optInt("cloud_status")).put("end_time", d.optLong("cloud_end_time")));
                }
            }
            return ok(plans);
        });
        // Face recognition: the people are the rows of SettingsRoutes' "/face/list" (name, people_id,
        // img_url, face photo ids); the pictures (base64 "face") are kept among its photos.
        cloud.route("/face/add_people", p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            String photo = keepFace(cloud, p);
            JSONObject person = new JSONObject().put("people_id", cloud.newId(8)).put("name", get(p, "name"))
                    .put("img_url", "/user/photo?photoid=" + photo).put("faces", new JSONArray().put(photo));
            synchronized (cloud.settings) {
                cloud.settings.list("/face/list", account.userId).put(person);
            }
            cloud.log("face of " + get(p, "name") + " registered");
            return result(OK);
        });
        for (String path : new String[] {"/face/add_face", "/face/upload_people_face"}) {
            cloud.route(path, p -> {
                CloudServer.Account account = cloud.session(p);
                if (account == null) return result(cloud.tokenError(p));
                synchronized (cloud.settings) {
                    JSONArray people = cloud.settings.list("/face/list", account.userId);
                    for (int i = 0; i < people.length(); i++) {
                        if (get(p, "people_id").equals(people.getJSONObject(i).optString("people_id"))) {
                            people.getJSONObject(i).getJSONArray("faces").put(keepFace(cloud, p));
                            return result(OK);
                        }
                    }
                }
                return result(BAD_PARAMS);
            });
        }
        // Removes the accessories the JSON array "accessories" names by physical_id from the device.
        deviceRoute(cloud, "/accessory/delete", (d, p) -> {
            JSONArray gone = new JSONArray(get(p, "accessories"));
            JSONArray list = d.optJSONArray("passive_device");
            for (int i = 0; i < gone.length(); i++) {
                JSONObject kept = accessory(d, gone.getJSONObject(i).optString("physical_id"));
                if (kept == null) return result(BAD_PARAMS);
                for (int k = 0; k < list.length(); k++) if (list.opt(k) == kept) list.remove(k);
            }
            return result(OK);
        });
        // The device's accessories, as its record keeps them.
        deviceRoute(cloud, "/accessory/list", (d, p) -> ok(d.optJSONArray("passive_device") == null
                ? new JSONArray() : d.getJSONArray("passive_device")));
        // A device of the account may take a new accessory: the add flow pairs it.
        deviceRoute(cloud, "/accessory/check_add", (d, p) -> result(OK));
    }

    /** Keeps the request's face picture among the photos; returns its photo id. */
    private static String keepFace(CloudServer cloud, Map<String, String> p) {
        String id = cloud.newId(12);
        synchronized (cloud.settings) {
            cloud.settings.photos.put(id, java.util.Base64.getDecoder().decode(get(p, "face")));
        }
        return id;
    }

    /** A path about one of the session account's devices, named by "physical_id". */
    private static void deviceRoute(CloudServer cloud, String path, DeviceAnswer answer) {
        cloud.route(path, p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            JSONObject device = DeviceRoutes.of(cloud).deviceOf(account.userId, get(p, "physical_id"));
            return device == null ? result(BAD_PARAMS) : answer.answer(device, p);
        });
    }

    /** The device's accessory with this physical id, or null. */
    public static JSONObject accessory(JSONObject device, String physicalId) {
        JSONArray list = device.optJSONArray("passive_device");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (physicalId.equals(list.optJSONObject(i).optString("physical_id"))) return list.optJSONObject(i);
        }
        return null;
    }

    /** Each entry names an accessory by physical_id; its other fields are kept on it. */
    private static JSONObject setAccessories(JSONObject device, String entries) throws JSONException {
        JSONArray array = new JSONArray(entries);
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            JSONObject kept = accessory(device, entry.optString("physical_id"));
            if (kept == null) return result(BAD_PARAMS);
            for (java.util.Iterator<String> k = entry.keys(); k.hasNext(); ) {
                String key = k.next();
                kept.put(key, entry.get(key));
            }
        }
        return result(OK);
    }
}
