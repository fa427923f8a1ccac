package com.cydedex.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud stand-in's paths for the main screen, the Me and settings pages and pushes: the
 * user's devices and their alarm records, the alarm push link, operation reports, Play orders,
 * the push token, the profile (nickname, deal batch, photo), the user's contacts, faces and
 * shares, the web pages and the app's newest APK. The state is what the app sent, or what a test
 * put in as the cloud's own (devices, alarms, lists, photos, the APK).
 */
public class SettingsRoutes {

    static final int NO_SUCH_DEVICE = 100200001;
    static final int NO_NEW_VERSION = 100200002;

    private final CloudServer cloud;
    /** A device's alarm records (AlarmItem JSON, "read" 0 or 1), by physical id. */
    private final Map<String, JSONArray> alarms = new HashMap<>();
    /** The contacts, faces and shares ("name" each), by path and user id. */
    private final Map<String, JSONArray> lists = new HashMap<>();
    /** Play orders the app uploaded, by order id, with the "user_id" they came from. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** How often each user's phone opened the alarm push link. */
    public final Map<String, Integer> pushLinks = new HashMap<>();
    /** The batch of new deals the cloud has for a user, by user id. */
    public final Map<String, String> dealBatches = new HashMap<>();
    /** Profile photos by photo id. */
    public final Map<String, byte[]> photos = new HashMap<>();
    /** The newest APK and its version name; null while there is none. */
    public byte[] apk;
    public String apkVersion;

    private SettingsRoutes(CloudServer cloud) {
        this.cloud = cloud;
    }

    public synchronized JSONArray alarms(String physicalId) {
        return alarms.computeIfAbsent(physicalId, k -> new JSONArray());
    }

    /** The rows of "/friend/list", "/face/list" or "/share/list" for a user. */
    public synchronized JSONArray list(String path, String userId) {
        return lists.computeIfAbsent(path + " " + userId, k -> new JSONArray());
    }

    private interface AccountRoute {
        JSONObject answer(CloudServer.Account account, Map<String, String> p) throws JSONException;
    }

    /** A path answered only within a session. */
    private void route(String path, AccountRoute route) {
        cloud.route(path, p -> {
            CloudServer.Account account = cloud.session(p);
            return account == null ? CloudServer.result(cloud.tokenError(p)) : route.answer(account, p);
        });
    }

    static SettingsRoutes install(CloudServer cloud) {
        SettingsRoutes s = new SettingsRoutes(cloud);
        s.route("/user/profile", (a, p) -> CloudServer.ok(s.profile(a)));
        s.route("/user/update_profile", (a, p) -> {
            a.nickname = CloudServer.get(p, "nickname");
            return CloudServer.ok(s.profile(a));
        });
        s.route("/user/bind_push_token", (a, p) -> {
            a.pushToken = CloudServer.get(p, "push_token");
            return CloudServer.result(CloudServer.OK);
        });
        s.route("/alarm/query", s::queryAlarm);
        s.route("/push/connect", (a, p) -> {
            synchronized (s) {
                s.pushLinks.merge(a.userId, 1, Integer::sum);
            }
            cloud.log("push link for " + a.userId);
            return CloudServer.result(CloudServer.OK);
        });
        s.route("/op/report", (a, p) -> CloudServer.result(CloudServer.OK));
        s.route("/iap/upload_orders", s::uploadOrders);
        for (String path : new String[] {"/friend/list", "/face/list", "/share/list"}) {
            s.route(path, (a, p) -> CloudServer.ok(s.list(path, a.userId)));
        }
        s.route("/app/upgrade_info", (a, p) -> s.apk == null ? CloudServer.result(NO_NEW_VERSION)
                : CloudServer.ok(new JSONObject().put("version_name", s.apkVersion)
                .put("url", "http://127.0.0.1:" + cloud.port() + "/app/apk")));
        cloud.serve("/app/apk", e -> s.send(e, 200, "application/vnd.android.package-archive", s.apk));
        cloud.serve("/user/photo", e -> {
            byte[] photo;
            synchronized (s) {
                photo = s.photos.get(s.query(e).get("photoid"));
            }
            s.send(e, photo == null ? 404 : 200, "image/png", photo);
        });
        cloud.serve("/web/", e -> {
            String page = e.getRequestURI().getPath().substring("/web/".length());
            s.send(e, 200, "text/html; charset=utf-8", ("<html><head><title>" + page + "</title></head><body><h1>"
                    + page + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        });
        return s;
    }

    JSONObject profile(CloudServer.Account a) throws JSONException {
        synchronized (this) {
            return a.profile().put("cloud_tag_batch", dealBatches.getOrDefault(a.userId, ""));
        }
    }

    private synchronized JSONObject queryAlarm(CloudServer.Account a, Map<String, String> p) throws JSONException {
        String devId = CloudServer.get(p, "dev_id");
        if (DeviceRoutes.of(cloud).deviceOf(a.userId, devId) == null) return CloudServer.result(NO_SUCH_DEVICE);
        JSONArray all = alarms(devId);
        JSONArray found = new JSONArray();
        int notRead = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject alarm = all.getJSONObject(i);
            if (alarm.optString("id").equals(CloudServer.get(p, "alarm_id"))) found.put(alarm);
            if (alarm.optInt("read") == 0) notRead++;
        }
        return CloudServer.ok(new JSONObject().put("alarms", found).put("count_not_read", notRead));
    }

    /** A new order opens a service still to be enabled on a device (flag 1); a known one does not. */
    private synchronized JSONObject uploadOrders(CloudServer.Account a, Map<String, String> p) throws JSONException {
        JSONArray sent = new JSONArray(CloudServer.get(p, "orders"));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject order = sent.getJSONObject(i);
            String id = order.optString("orderId");
            boolean known = orders.containsKey(id);
            orders.put(id, order.put("user_id", a.userId));
            answer.put(new JSONObject().put("order_id", id).put("flag", known ? 0 : 1));
        }
        return CloudServer.ok(answer);
    }

    private Map<String, String> query(HttpExchange e) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** Writes a raw reply, and keeps the request with the others. */
    private void send(HttpExchange e, int status, String type, byte[] body) throws IOException {
        synchronized (cloud) {
            cloud.received.computeIfAbsent(e.getRequestURI().getPath(), k -> new java.util.ArrayList<>()).add(query(e));
        }
        byte[] bytes = body == null ? new byte[0] : body;
        e.getResponseHeaders().set("Content-Type", type);
        e.sendResponseHeaders(body == null ? 404 : status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(bytes);
        }
    }
}
