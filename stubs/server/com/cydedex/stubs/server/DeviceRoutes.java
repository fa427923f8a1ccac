package com.cydedex.stubs.server;

import static com.cydedex.stubs.server.CloudServer.BAD_PARAMS;
import static com.cydedex.stubs.server.CloudServer.OK;
import static com.cydedex.stubs.server.CloudServer.get;
import static com.cydedex.stubs.server.CloudServer.ok;
import static com.cydedex.stubs.server.CloudServer.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cloud stand-in's device paths: each account's devices as the cloud lists them and their
 * settings (name, parameters, channel parameters, a smart switch's plug state), a keypad's PINs
 * (kept as the app sends them, encrypted) and a smart switch's timer tasks. A request reaches only
 * the devices of its session's account. Tests give an account its devices with addDevice.
 */
public class DeviceRoutes {

    private static final Map<CloudServer, DeviceRoutes> all = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudServer cloud;
    /** Devices by the owner's user id. */
    private final Map<String, List<JSONObject>> devices = new HashMap<>();
    /** A keypad's PINs and a smart switch's timer tasks, by the device's physical id. */
    private final Map<String, List<JSONObject>> pins = new HashMap<>();
    private final Map<String, List<JSONObject>> tasks = new HashMap<>();
    private int lastId = 100;

    private DeviceRoutes(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void install(CloudServer cloud) {
        DeviceRoutes r = new DeviceRoutes(cloud);
        all.put(cloud, r);
        cloud.route("/device/list", p -> cloud.session(p) == null ? result(cloud.tokenError(p))
                : ok(new JSONArray(r.devicesOf(cloud.session(p)))));
        r.deviceRoute("/device/info", (d, p) -> ok(new JSONArray().put(d)));
        r.deviceRoute("/device/set_name", (d, p) -> set(d, "device_name", get(p, "device_name")));
        r.deviceRoute("/device/set_param", (d, p) -> set(d, get(p, "key"), get(p, "value").matches("-?\\d+")
                ? (Object) Integer.parseInt(get(p, "value")) : get(p, "value")));
        r.deviceRoute("/device/set_channel_params", r::setChannels);
        r.deviceRoute("/keypad/list", (d, p) -> result(OK).put("keypad_password", new JSONArray(r.pins(id(d)))));
        r.deviceRoute("/keypad/set", (d, p) -> r.apply(r.pins(id(d)), get(p, "keypad_password"), false));
        r.deviceRoute("/smartplug/tasks", (d, p) -> result(OK).put("smartplug_task", new JSONArray(r.tasks(id(d)))));
        r.deviceRoute("/smartplug/set_status", (d, p) -> set(d, "no_read_num", Integer.parseInt(get(p, "status"))));
        r.deviceRoute("/smartplug/set_tasks", (d, p) -> r.apply(r.tasks(id(d)), get(p, "smartplug_task"), true));
        r.deviceRoute("/smartplug/timer_tasks", (d, p) -> r.apply(r.tasks(id(d)), get(p, "smartplug_task"), true));
    }

    /** The device paths of the cloud stand-in cloud. */
    public static DeviceRoutes of(CloudServer cloud) {
        return all.get(cloud);
    }

    /** Gives the account a device (its fields as the cloud lists them); returns the one kept. */
    public JSONObject addDevice(CloudServer.Account account, JSONObject device) {
        synchronized (cloud) {
            devicesOf(account).add(device);
            return device;
        }
    }

    /** The kept device with this physical id, whoever owns it, or null. */
    public JSONObject device(String physicalId) {
        synchronized (cloud) {
            for (List<JSONObject> list : devices.values()) {
                for (JSONObject d : list) if (physicalId.equals(d.optString("physical_id"))) return d;
            }
            return null;
        }
    }

    /** A keypad's PINs as kept (a test may add some, each with its "id"). */
    public List<JSONObject> pins(String physicalId) {
        synchronized (cloud) {
            return pins.computeIfAbsent(physicalId, k -> new ArrayList<>());
        }
    }

    /** A smart switch's timer tasks as kept. */
    public List<JSONObject> tasks(String physicalId) {
        synchronized (cloud) {
            return tasks.computeIfAbsent(physicalId, k -> new ArrayList<>());
        }
    }

    private interface DeviceAnswer {
        JSONObject answer(JSONObject device, Map<String, String> p) throws JSONException;
    }

    /** A path about one of the session account's devices, named by "physical_id". */
    private void deviceRoute(String path, DeviceAnswer answer) {
        cloud.route(path, p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            for (JSONObject d : devicesOf(account)) {
                if (get(p, "physical_id").equals(d.optString("physical_id"))) return answer.answer(d, p);
            }
            return result(BAD_PARAMS);
        });
    }

    /** The account's devices as kept (their fields as the cloud lists them). */
    public List<JSONObject> devicesOf(CloudServer.Account account) {
        return devices.computeIfAbsent(account.userId, k -> new ArrayList<>());
    }

    /** The user's kept device with this physical id, or null. */
    public JSONObject deviceOf(String userId, String physicalId) {
        synchronized (cloud) {
            for (JSONObject d : devices.getOrDefault(userId, new ArrayList<>())) {
                if (physicalId.equals(d.optString("physical_id"))) return d;
            }
            return null;
        }
    }

    private static String id(JSONObject device) {
        return device.optString("physical_id");
    }

    private static JSONObject set(JSONObject device, String key, Object value) throws JSONException {
        if (key.isEmpty()) return result(BAD_PARAMS);
        device.put(key, value);
        return result(OK);
    }

    /** Each entry names its channel_id; its other settings go to that channel's accessory. */
    private JSONObject setChannels(JSONObject device, Map<String, String> p) throws JSONException {
        JSONArray channels = new JSONArray(get(p, "channel_params"));
        JSONArray accessories = device.optJSONArray("passive_device");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject change = channels.getJSONObject(i);
            JSONObject accessory = null;
            for (int j = 0; accessories != null && j < accessories.length(); j++) {
                if (accessories.getJSONObject(j).optInt("channel_id", -1) == change.optInt("channel_id")) {
                    accessory = accessories.getJSONObject(j);
                }
            }
            if (accessory == null) return result(BAD_PARAMS);
            for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("channel_id") && !key.equals("physical_id")) accessory.put(key, change.get(key));
            }
        }
        return result(OK);
    }

    /**
     * Applies a JSON array of changes to kept entries: "add" keeps a new entry under a new id,
     * "set" replaces the fields of the entry with its id, "del" drops that entry. Nothing changes
     * when an entry named is missing.
     */
    private JSONObject apply(List<JSONObject> entries, String changes, boolean numericIds) throws JSONException {
        JSONArray ops = new JSONArray(changes);
        List<JSONObject> after = new ArrayList<>(entries);
        for (int i = 0; i < ops.length(); i++) {
            JSONObject op = ops.getJSONObject(i);
            String type = op.optString("op_type");
            JSONObject fields = new JSONObject(op.toString());
            fields.remove("op_type");
            if (type.equals("add")) {
                lastId++;
                fields.put("id", numericIds ? (Object) lastId : String.valueOf(lastId));
                after.add(fields);
                continue;
            }
            JSONObject old = null;
            for (JSONObject e : after) if (e.optString("id").equals(op.optString("id"))) old = e;
            if (old == null || !(type.equals("set") || type.equals("del"))) return result(BAD_PARAMS);
            if (type.equals("del")) {
                after.remove(old);
            } else {
                after.set(after.indexOf(old), fields);
            }
        }
        entries.clear();
        entries.addAll(after);
        cloud.log("changed " + ops.length() + " entries");
        return result(OK);
    }
}
