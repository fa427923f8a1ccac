/*
 * Registers firmware, upgrade, hub session, scene mode and per-mode hub setting paths on the
 * CloudServer, and reads every device through DeviceRoutes.of(cloud), so DeviceRoutes must be
 * installed for the same cloud before any of these requests arrive. install keeps one instance per
 * cloud in a weak map and adds a /firmware/ context that serves files put there by publish, or 404
 * for other names. An upgrade started by /device/upgrade ends on the second /device/upgrade_status
 * poll: progress goes 0, 50, 100, then device_version takes last_version and update_state returns
 * to 0. /ipu/login issues a session bound to the user id, which /ipu/info and /ipu/update need,
 * and those paths look up the hub as "ISA" plus ipu_id. An account's modes are made on first use
 * (Away, Home running, Sleep, with types 0 to 2), and a running mode can't be deleted. A hub's
 * settings for one mode are made on first use under the key "physical_id/mode_type".
 */
package com.cydedex.stubs.server;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands for the cloud's device, firmware and scene-mode services in the cloud stand-in: the
 * account's devices (their records as the app lists them), the firmware files it serves under
 * /firmware/ and over-the-air upgrades (each status poll moves an upgrade on by half, then the
 * device runs the offered version), the older cloud's hub sessions and records, the account's
 * scene modes, and each hub's per-mode sensor settings and delays. All of it is what the app and
 * the test put there.
 */
public class HubRoutes {

    static final int NO_DEVICE = 100200001;
    static final int NOT_UPGRADABLE = 100200002;
    static final int NO_MODE = 100200003;
    static final int MODE_RUNNING = 100200004;

    private static final Map<CloudServer, HubRoutes> all = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudServer cloud;
    /** Firmware files by name, served at /firmware/NAME. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Scene modes by user ID. */
    public final Map<String, JSONArray> modes = new LinkedHashMap<>();
    /** A hub's settings in one mode ({"ModeType", "sensor", "sets"}) by "physical_id/mode_type". */
    public final Map<String, JSONObject> hubModes = new LinkedHashMap<>();
    private final Map<String, String> ipuSessions = new LinkedHashMap<>();

    /** The state of a running stand-in. */
    public static HubRoutes of(CloudServer cloud) {
        return all.get(cloud);
    }

    static void install(CloudServer cloud, HttpServer server) {
        HubRoutes routes = new HubRoutes(cloud);
        all.put(cloud, routes);
        server.createContext("/firmware/", exchange -> {
            byte[] file = routes.files.get(exchange.getRequestURI().getPath().substring("/firmware/".length()));
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) out.write(file);
            }
        });
    }

    private HubRoutes(CloudServer cloud) {
        this.cloud = cloud;
        cloud.route("/device/query", this::query);
        cloud.route("/device/upgrade", this::upgrade);
        cloud.route("/device/upgrade_status", this::upgradeStatus);
        cloud.route("/ipu/login", this::ipuLogin);
        cloud.route("/ipu/info", this::ipuInfo);
        cloud.route("/mode/list", this::modeList);
        cloud.route("/mode/detail", this::modeDetail);
        cloud.route("/mode/save", this::modeSave);
        cloud.route("/mode/delete", this::modeDelete);
        cloud.route("/device/mode_list", this::hubModeList);
        cloud.route("/device/mode_config", this::hubModeConfig);
        cloud.route("/device/sensor_settings", this::sensorSettings);
        cloud.route("/ipu/update", this::ipuUpdate);
    }

    /** Gives the account a device with this record (physical_id, device_version, last_version...). */
    public synchronized void addDevice(CloudServer.Account owner, JSONObject record) throws JSONException {
        DeviceRoutes.of(cloud).addDevice(owner, record);
    }

    /** Serves a firmware file; returns its URL. */
    public String publish(String name, byte[] file) {
        files.put(name, file);
        return "http://127.0.0.1:" + cloud.port() + "/firmware/" + name;
    }

    /** The account's device named by the request, or null. */
    private JSONObject device(CloudServer.Account account, String physicalId) {
        return DeviceRoutes.of(cloud).deviceOf(account.userId, physicalId);
    }

    private JSONObject query(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONArray list = new JSONArray();
        for (String id : CloudServer.get(p, "physical_ids").split(",")) {
            JSONObject device = device(account, id);
            if (device != null) list.put(device);
        }
        return CloudServer.ok(list);
    }

    private JSONObject upgrade(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONObject device = device(account, CloudServer.get(p, "physical_id"));
        if (device == null) return CloudServer.result(NO_DEVICE);
        if (device.optInt("update_state") == 1) return CloudServer.result(CloudServer.OK);
        if (!offersUpgrade(device)) return CloudServer.result(NOT_UPGRADABLE);
        device.put("update_state", 1).put("update_progress", 0);
        cloud.log("upgrading " + device.getString("physical_id") + " to " + device.getString("last_version"));
        return CloudServer.result(CloudServer.OK);
    }

    private static boolean offersUpgrade(JSONObject device) {
        String last = device.optString("last_version");
        return !last.isEmpty() && !last.equals(device.optString("device_version"));
    }

    /** status 0 up to date, 1 upgrading (with progress), 2 failed, 3 an upgrade offered. */
    private JSONObject upgradeStatus(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONObject device = device(account, CloudServer.get(p, "physical_id"));
        if (device == null) return CloudServer.result(NO_DEVICE);
        if (device.optInt("update_state") == 1) {
            int progress = device.optInt("update_progress") + 50;
            device.put("update_progress", progress);
            if (progress >= 100) {
                device.put("device_version", device.getString("last_version")).put("update_state", 0);
                cloud.log(device.getString("physical_id") + " runs " + device.getString("device_version"));
            }
        }
        int state = device.optInt("update_state");
        int status = state == 1 ? 1 : state == 2 ? 2 : offersUpgrade(device) ? 3 : 0;
        return CloudServer.ok(new JSONObject().put("status", status)
                .put("progress", device.optInt("update_progress")).put("device", device));
    }

    private JSONObject ipuLogin(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        String session = cloud.newId(24);
        ipuSessions.put(session, account.userId);
        // the stand-in's accounts own their hubs: jurisdiction 2
        return CloudServer.ok(new JSONObject().put("session", session).put("jurisdiction", "2"));
    }

    /** The hub "ISA" + ipu_id as the older cloud reports it. */
    private JSONObject ipuInfo(Map<String, String> p) throws JSONException {
        String userId = ipuSessions.get(CloudServer.get(p, "session"));
        if (userId == null) return CloudServer.result(CloudServer.TOKEN_INVALID);
        String id = "ISA" + CloudServer.get(p, "ipu_id");
        JSONObject device = DeviceRoutes.of(cloud).deviceOf(userId, id);
        if (device == null) return CloudServer.result(NO_DEVICE);
        return CloudServer.ok(new JSONObject().put("firmware_version", device.optString("device_version"))
                .put("ipu_name", device.optString("device_name"))
                .put("update_status", String.valueOf(device.optInt("update_state"))));
    }

    /** The session's hub "ISA" + ipu_id, or null. */
    private JSONObject sessionHub(Map<String, String> p) {
        String userId = ipuSessions.get(CloudServer.get(p, "session"));
        return userId == null ? null : DeviceRoutes.of(cloud).deviceOf(userId, "ISA" + CloudServer.get(p, "ipu_id"));
    }

    /** Keeps the hub's name, photo (Base64 PNG or "") and the rest of its record as the app sent it. */
    private JSONObject ipuUpdate(Map<String, String> p) throws JSONException {
        JSONObject hub = sessionHub(p);
        if (hub == null) return CloudServer.result(ipuSessions.containsKey(CloudServer.get(p, "session")) ? NO_DEVICE : CloudServer.TOKEN_INVALID);
        hub.put("device_name", CloudServer.get(p, "ipu_name")).put("photo", CloudServer.get(p, "photo"))
                .put("time_zone", CloudServer.get(p, "timezone")).put("phones", new JSONArray(CloudServer.get(p, "phones")));
        return CloudServer.result(CloudServer.OK);
    }

    /** The account's modes; a new account starts with away, home (running) and sleep. */
    private JSONArray modesOf(CloudServer.Account account) throws JSONException {
        JSONArray list = modes.get(account.userId);
        if (list == null) {
            list = new JSONArray();
            String[] names = {"Away", "Home", "Sleep"};
            for (int type = 0; type < names.length; type++) {
                list.put(new JSONObject().put("mode_id", cloud.newId(8)).put("mode_type", type)
                        .put("mode_name", names[type]).put("run_status", type == 1 ? "1" : "0")
                        .put("entry_delay", 0).put("exit_delay", 0).put("sensor", new JSONArray()));
            }
            modes.put(account.userId, list);
        }
        return list;
    }

    private static int indexOf(JSONArray list, String modeId) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("mode_id").equals(modeId)) return i;
        }
        return -1;
    }

    private JSONObject modeList(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        return account == null ? CloudServer.result(cloud.tokenError(p)) : CloudServer.ok(modesOf(account));
    }

    /** The first mode named in "modes"; a blank one when it names none. */
    private JSONObject modeDetail(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONArray list = modesOf(account);
        JSONArray asked = new JSONArray(CloudServer.get(p, "modes"));
        String id = asked.length() == 0 ? "" : asked.getJSONObject(0).optString("id");
        int i = indexOf(list, id);
        if (i >= 0) return CloudServer.ok(list.getJSONObject(i));
        return id.isEmpty() ? CloudServer.ok(new JSONObject()) : CloudServer.result(NO_MODE);
    }

    /** Stores the mode; one without an ID is new and gets one. */
    private JSONObject modeSave(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONArray list = modesOf(account);
        JSONObject mode = new JSONObject(CloudServer.get(p, "mode"));
        int i = indexOf(list, mode.optString("mode_id"));
        if (mode.optString("mode_id").isEmpty()) {
            mode.put("mode_id", cloud.newId(8));
            list.put(mode);
        } else if (i >= 0) {
            list.put(i, mode);
        } else {
            return CloudServer.result(NO_MODE);
        }
        return CloudServer.ok(new JSONObject().put("mode_id", mode.getString("mode_id")));
    }

    private JSONObject modeDelete(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        JSONArray list = modesOf(account);
        int i = indexOf(list, CloudServer.get(p, "mode_id"));
        if (i < 0) return CloudServer.result(NO_MODE);
        if ("1".equals(list.getJSONObject(i).optString("run_status"))) return CloudServer.result(MODE_RUNNING);
        list.remove(i);
        return CloudServer.result(CloudServer.OK);
    }

    /** The hub's settings in a mode, made empty (no sensors, no delays) on first use. */
    public synchronized JSONObject hubMode(String physicalId, int modeType) throws JSONException {
        String key = physicalId + "/" + modeType;
        if (!hubModes.containsKey(key)) {
            hubModes.put(key, new JSONObject().put("ModeType", modeType).put("sensor", new JSONArray())
                    .put("sets", new JSONObject().put("arm_delay", 0).put("alarm_delay", 0)));
        }
        return hubModes.get(key);
    }

    private JSONObject hubModeList(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        String id = CloudServer.get(p, "physical_id");
        if (device(account, id) == null) return CloudServer.result(NO_DEVICE);
        int type = Integer.parseInt(CloudServer.get(p, "mode_type"));
        if (type != -1) return CloudServer.ok(new JSONArray().put(hubMode(id, type)));
        // -1: every mode the hub runs, by type and name, the running one active
        JSONArray all = new JSONArray();
        JSONArray list = modesOf(account);
        for (int i = 0; i < list.length(); i++) {
            JSONObject mode = list.getJSONObject(i);
            all.put(new JSONObject().put("ModeType", mode.getInt("mode_type"))
                    .put("ModeName", mode.getString("mode_name")).put("IsActive", mode.optInt("run_status")));
        }
        return CloudServer.ok(all);
    }

    private JSONObject hubModeConfig(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        String id = CloudServer.get(p, "physical_id");
        if (device(account, id) == null) return CloudServer.result(NO_DEVICE);
        hubMode(id, Integer.parseInt(CloudServer.get(p, "mode_type"))).getJSONObject("sets")
                .put(CloudServer.get(p, "key"), Integer.parseInt(CloudServer.get(p, "value")));
        return CloudServer.result(CloudServer.OK);
    }

    /** Replaces the settings of each sensor the request lists; a sensor the hub lacks is refused. */
    private JSONObject sensorSettings(Map<String, String> p) throws JSONException {
        CloudServer.Account account = cloud.session(p);
        if (account == null) return CloudServer.result(cloud.tokenError(p));
        String id = CloudServer.get(p, "physical_id");
        if (device(account, id) == null) return CloudServer.result(NO_DEVICE);
        JSONArray sensors = hubMode(id, Integer.parseInt(CloudServer.get(p, "mode_type"))).getJSONArray("sensor");
        JSONArray settings = new JSONArray(CloudServer.get(p, "settings"));
        for (int i = 0; i < settings.length(); i++) {
            JSONObject setting = settings.getJSONObject(i);
            JSONObject sensor = null;
            for (int n = 0; n < sensors.length(); n++) {
                if (sensors.getJSONObject(n).optString("DeviceId").equals(setting.optString("DeviceId"))) {
                    sensor = sensors.getJSONObject(n);
                }
            }
            if (sensor == null) return CloudServer.result(CloudServer.BAD_PARAMS);
            for (String part : new String[] {"sets", "acts_ipu", "acts_cloud"}) {
                if (setting.has(part)) sensor.put(part, setting.getJSONObject(part));
            }
        }
        return CloudServer.result(CloudServer.OK);
    }
}
