package com.cydedex.stubs.server;

import static com.cydedex.stubs.server.CloudServer.BAD_PARAMS;
import static com.cydedex.stubs.server.CloudServer.get;
import static com.cydedex.stubs.server.CloudServer.ok;
import static com.cydedex.stubs.server.CloudServer.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The cloud stand-in's adding paths. A device that comes online registers itself
 * (/device/register, or register() from a test acting as the device) and waits in the adding list
 * until a user adds it (/device/add), which puts it among that user's devices in DeviceRoutes. A
 * user's repeater or hub can be opened to new devices (a count of cameras, or one accessory for
 * /device/add on the hub itself): a device that registers naming it as its "hub" then joins it
 * (the hub's device_channel grows; an accessory goes to its passive_device, a camera to the
 * user's devices).
 */
public class AddRoutes {

    private static final Map<CloudServer, AddRoutes> all = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudServer cloud;
    /** Devices online that nobody holds yet. */
    public final List<JSONObject> adding = new ArrayList<>();
    /** Hubs open to new devices: the owner and how many may still join. */
    private final Map<String, CloudServer.Account> openOwner = new HashMap<>();
    private final Map<String, Integer> openCount = new HashMap<>();

    private AddRoutes(CloudServer cloud) {
        this.cloud = cloud;
    }

    static void install(CloudServer cloud) {
        AddRoutes r = new AddRoutes(cloud);
        all.put(cloud, r);
        cloud.route("/device/register", p -> r.register(new JSONObject(p)));
        cloud.route("/device/adding_list", p -> {
            if (cloud.session(p) == null) return result(cloud.tokenError(p));
            synchronized (cloud) {
                return ok(new JSONArray(r.adding));
            }
        });
        cloud.route("/device/add", r::add);
        cloud.route("/device/set_repeater_count", p -> r.open(p, Integer.parseInt(get(p, "count"))));
        cloud.route("/device/set_wireless_count", p -> r.open(p, Integer.parseInt(get(p, "count"))));
        cloud.route("/device/start_pairing", p -> r.open(p, 1));
    }

    public static AddRoutes of(CloudServer cloud) {
        return all.get(cloud);
    }

    /** A device comes online: it joins the open hub it names, else waits to be added. */
    public JSONObject register(JSONObject device) throws JSONException {
        synchronized (cloud) {
            String hubId = device.optString("hub");
            Integer left = openCount.get(hubId);
            if (left == null || left == 0) {
                adding.add(device);
                cloud.log("device " + device.optString("physical_id") + " waits to be added");
                return result(CloudServer.OK);
            }
            openCount.put(hubId, left - 1);
            CloudServer.Account owner = openOwner.get(hubId);
            JSONObject hub = DeviceRoutes.of(cloud).deviceOf(owner.userId, hubId);
            JSONArray accessories = hub.optJSONArray("passive_device");
            if (accessories == null) hub.put("passive_device", accessories = new JSONArray());
            hub.put("device_channel", Math.max(hub.optInt("device_channel"), accessories.length()) + 1);
            if (device.optBoolean("accessory")) {
                accessories.put(new JSONObject().put("physical_id", device.optString("physical_id"))
                        .put("channel_id", accessories.length() + 1));
                hub.put("channel_num", hub.optInt("channel_num", 1) + 1); // the accessory takes a channel of its own
            } else {
                DeviceRoutes.of(cloud).addDevice(owner, device);
            }
            cloud.log("device " + device.optString("physical_id") + " joined " + hubId);
            return result(CloudServer.OK);
        }
    }

    /** Adds a waiting device to the user's devices; on the user's own hub: opens it to one accessory. */
    private JSONObject add(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return result(cloud.tokenError(p));
        synchronized (cloud) {
            if (p.containsKey("devices")) return addNamed(account, new JSONArray(get(p, "devices")));
            String id = get(p, "physical_id");
            for (JSONObject device : adding) {
                if (!id.equals(device.optString("physical_id"))) continue;
                adding.remove(device);
                DeviceRoutes.of(cloud).addDevice(account, device);
                return result(CloudServer.OK);
            }
            return open(p, 1);
        }
    }

    /** Adds the waiting devices a JSON array names, each under the name it gives; refused if one is not waiting. */
    private JSONObject addNamed(CloudServer.Account account, JSONArray named) throws JSONException {
        for (int i = 0; i < named.length(); i++) {
            JSONObject device = null;
            for (JSONObject waiting : adding) {
                if (waiting.optString("physical_id").equals(named.getJSONObject(i).optString("physical_id"))) device = waiting;
            }
            if (device == null) return result(BAD_PARAMS);
            adding.remove(device);
            DeviceRoutes.of(cloud).addDevice(account, device.put("device_name", named.getJSONObject(i).optString("device_name")));
        }
        return result(CloudServer.OK);
    }

    private JSONObject open(Map<String, String> p, int count) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return result(cloud.tokenError(p));
        synchronized (cloud) {
            String id = get(p, "physical_id");
            if (DeviceRoutes.of(cloud).deviceOf(account.userId, id) == null) return result(BAD_PARAMS);
            openOwner.put(id, account);
            openCount.put(id, count);
            return ok(new JSONArray());
        }
    }
}
