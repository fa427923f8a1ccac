/*
 * Each request body is read as URL-encoded form fields, kept under its path in received, and
 * answered, while the server's own lock is held, by the Route that the constructor or an install
 * call registered for that path. A reply without a "result" field, as for a path with no route,
 * goes out with status 404; any other reply goes out with 200.
 */
package com.cydedex.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud server, for runs and tests on this machine: a small HTTP server on
 * 127.0.0.1 that keeps its state in memory. It registers accounts (by email or by phone with a
 * country code), checks passwords, issues session tokens (a newer sign-in ends the older session),
 * sends verification and reset codes (made at random and written to its log, not sent), and
 * answers each path the app's API classes post with the result codes the app reads.
 * Run alone: {@code java -cp <test classes>:<org.json> com.cydedex.stubs.server.CloudServer 18321}.
 */
public class CloudServer {

    static final int OK = 0;
    static final int BAD_PARAMS = 100100002;
    static final int ACCOUNT_EXISTS = 100100003;
    static final int WRONG_PASSWORD = 100100004;
    static final int WRONG_CODE = 100100005;
    static final int NO_ACCOUNT = 100100006;
    static final int TOKEN_INVALID = 100100007;
    static final int FORCE_OFFLINE = 100100010;

    /** How long a session token stands. */
    static final long SESSION_MILLIS = 7L * 24 * 3600 * 1000;

    public static class Account {
        public String userId, email = "", region = "", phone = "", password = "", nickname = "", photoid = "";
        public String socialPlatform = "", socialId = "", pushToken = "";
        public String token = "";

        JSONObject profile() throws JSONException {
            return new JSONObject().put("user_id", userId).put("email", email).put("phone", phone)
                    .put("nickname", nickname).put("photoid", photoid).put("cloud_tag_batch", "");
        }
    }

    static class Code {
        String email, region, phone, purpose, code;
        boolean checked;
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    public final List<Account> accounts = Collections.synchronizedList(new ArrayList<Account>());
    private final Map<String, Code> codes = new LinkedHashMap<>();
    /** Tokens that a later sign-in of the same account ended. */
    private final Map<String, Account> endedTokens = new HashMap<>();
    /** Everything the server wrote to its log, codes included. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    /** Requests kept as they came, by path. */
    public final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();
    public final JSONArray musicList = new JSONArray();

    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        accountRoutes();
        HubRoutes.install(this, server);
        DeviceRoutes.install(this);
        settings = SettingsRoutes.install(this);
        AddRoutes.install(this);
        MediaRoutes.install(this);
        ExtrasRoutes.install(this);
        HomeRoutes.install(this);
        BindRoutes.install(this);
    }

    public CloudServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[cloud] " + line);
    }

    /** The code last sent to an email address or phone number, as the log shows it. */
    public synchronized String lastCodeFor(String emailOrPhone) {
        String last = null;
        for (Code code : codes.values()) {
            if (emailOrPhone.equals(code.email) || emailOrPhone.equals(code.phone)) last = code.code;
        }
        return last;
    }

    public synchronized Account findAccount(String emailOrPhone) {
        for (Account a : accounts) {
            if (emailOrPhone.equalsIgnoreCase(a.email) || emailOrPhone.equals(a.phone)) return a;
        }
        return null;
    }

    private Account byToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    public String newId(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) s.append(random.nextInt(10));
        return s.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange);
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            try {
                reply = answer(path, p);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(reply.has("result") ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
        }
        Map<String, String> params = new LinkedHashMap<>();
        String body = buffer.toString("UTF-8");
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    public static JSONObject result(int code) throws JSONException {
        return new JSONObject().put("result", code);
    }

    public static JSONObject ok(Object data) throws JSONException {
        return result(OK).put("data", data);
    }

    public static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    /** Answers one path from the request's fields. */
    public interface Route {
        JSONObject answer(Map<String, String> p) throws JSONException;
    }

    private final Map<String, Route> routes = new HashMap<>();

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        Route route = routes.get(path);
        return route == null ? new JSONObject().put("error", "no such path: " + path) : route.answer(p);
    }

    private void accountRoutes() {
        route("/user/login", this::login);
        route("/user/login_social", this::loginSocial);
        route("/user/logout", this::logout);
        route("/user/profile", this::profile);
        route("/user/send_code", this::sendCode);
        route("/user/check_code", this::checkCode);
        route("/user/check_phone",
                p -> ok(new JSONObject().put("status", findAccount(get(p, "phone")) == null ? 0 : 1)));
        route("/user/register", this::register);
        route("/user/reset_code", this::resetCode);
        route("/user/reset_password", this::resetPassword);
        route("/info/list", p -> session(p) == null ? result(tokenError(p)) : ok(musicList));
        route("/device/mgr", p -> session(p) == null ? result(tokenError(p)) : result(OK));
    }

    /** The account a request's token opens, or null. */
    public Account session(Map<String, String> p) {
        return byToken(get(p, "token"));
    }

    public int tokenError(Map<String, String> p) {
        return endedTokens.containsKey(get(p, "token")) ? FORCE_OFFLINE : TOKEN_INVALID;
    }

    private JSONObject openSession(Account account) throws JSONException {
        if (!account.token.isEmpty()) endedTokens.put(account.token, account);
        account.token = newId(32);
        log("session for " + account.userId);
        return ok(new JSONObject().put("token", account.token)
                .put("expire", System.currentTimeMillis() + SESSION_MILLIS).put("user", account.profile()));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String id = p.containsKey("email") ? get(p, "email") : get(p, "phone");
        Account account = findAccount(id);
        if (id.isEmpty()) return result(BAD_PARAMS);
        if (account == null) return result(NO_ACCOUNT);
        if (p.containsKey("phone") && !get(p, "region").equals(account.region)) return result(NO_ACCOUNT);
        if (!account.password.equals(get(p, "password"))) return result(WRONG_PASSWORD);
        return openSession(account);
    }

    private JSONObject loginSocial(Map<String, String> p) throws JSONException {
        if (get(p, "social_id").isEmpty()) return result(BAD_PARAMS);
        for (Account a : accounts) {
            if (a.socialId.equals(get(p, "social_id")) && a.socialPlatform.equals(get(p, "platform"))) {
                return openSession(a);
            }
        }
        Account account = newAccount();
        account.socialPlatform = get(p, "platform");
        account.socialId = get(p, "social_id");
        account.nickname = get(p, "name");
        return openSession(account);
    }

    private Account newAccount() {
        Account account = new Account();
        account.userId = newId(10);
        accounts.add(account);
        return account;
    }

    private JSONObject logout(Map<String, String> p) throws JSONException {
        Account account = session(p);
        if (account == null) return result(tokenError(p));
        account.token = "";
        account.pushToken = "";
        log("logout " + account.userId);
        return result(OK);
    }

    private JSONObject profile(Map<String, String> p) throws JSONException {
        Account account = session(p);
        return account == null ? result(tokenError(p)) : ok(account.profile());
    }

    private JSONObject sendCode(Map<String, String> p) throws JSONException {
        Code code = new Code();
        code.email = p.get("email");
        code.region = get(p, "region");
        code.phone = p.get("phone");
        String target = code.email != null ? code.email : code.phone;
        if (target == null || target.isEmpty()) return result(BAD_PARAMS);
        boolean exists = findAccount(target) != null;
        // purpose 1 registers a new account, 2 resets the password of an existing one
        if ("1".equals(get(p, "purpose")) && exists) return result(ACCOUNT_EXISTS);
        if ("2".equals(get(p, "purpose")) && !exists) return result(NO_ACCOUNT);
        code.purpose = get(p, "purpose");
        code.code = newId(6);
        // sent again for the same purpose while the earlier code is unchecked: its verify id now holds this code
        String verifyId = newId(16);
        for (Map.Entry<String, Code> sent : codes.entrySet()) {
            Code old = sent.getValue();
            if (!old.checked && target.equals(old.email != null ? old.email : old.phone)
                    && code.purpose.equals(old.purpose)) {
                verifyId = sent.getKey();
            }
        }
        codes.remove(verifyId);
        codes.put(verifyId, code);
        log("code " + code.code + " for " + target);
        return ok(new JSONObject().put("verify_id", verifyId));
    }

    private JSONObject checkCode(Map<String, String> p) throws JSONException {
        Code code = codes.get(get(p, "verify_id"));
        if (code == null || !code.code.equals(get(p, "verify_code"))) return result(WRONG_CODE);
        code.checked = true;
        return result(OK);
    }

    /** The code sent to this phone or email that matches, or null. */
    private Code matching(String emailOrPhone, String value) {
        for (Code code : codes.values()) {
            if ((emailOrPhone.equals(code.email) || emailOrPhone.equals(code.phone)) && code.code.equals(value)) {
                return code;
            }
        }
        return null;
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String password = get(p, "password");
        if (password.isEmpty()) return result(BAD_PARAMS);
        Account account;
        if (p.containsKey("phone")) {
            String phone = get(p, "phone");
            if (phone.isEmpty()) return result(BAD_PARAMS);
            if (findAccount(phone) != null) return result(ACCOUNT_EXISTS);
            if (matching(phone, get(p, "verify_code")) == null) return result(WRONG_CODE);
            account = newAccount();
            account.region = get(p, "region");
            account.phone = phone;
        } else {
            String email = get(p, "email");
            if (!email.contains("@")) return result(BAD_PARAMS);
            if (findAccount(email) != null) return result(ACCOUNT_EXISTS);
            // signed in with a social account that has no email yet: the email becomes its own
            account = session(p);
            if (account == null || !account.email.isEmpty()) account = newAccount();
            account.email = email;
        }
        account.password = password;
        log("registered " + account.userId);
        return result(OK);
    }

    private JSONObject resetCode(Map<String, String> p) throws JSONException {
        String email = get(p, "email");
        if (findAccount(email) == null) return result(NO_ACCOUNT);
        Code code = new Code();
        code.email = email;
        code.code = newId(6);
        String token = newId(16);
        codes.put(token, code);
        log("code " + code.code + " for " + email);
        return ok(new JSONObject().put("token", token));
    }

    private JSONObject resetPassword(Map<String, String> p) throws JSONException {
        String password = get(p, "password");
        if (password.isEmpty()) return result(BAD_PARAMS);
        Code code = codes.get(p.containsKey("email") ? get(p, "token") : get(p, "verify_id"));
        String target = p.containsKey("email") ? get(p, "email") : get(p, "phone");
        if (code == null || !code.code.equals(get(p, "verify_code"))
                || !(target.equals(code.email) || target.equals(code.phone))) {
            return result(WRONG_CODE);
        }
        Account account = findAccount(target);
        if (account == null) return result(NO_ACCOUNT);
        account.password = password;
        codes.values().remove(code);
        log("password reset for " + account.userId);
        return result(OK);
    }

    public static void main(String[] args) throws IOException {
        CloudServer server = new CloudServer(args.length > 0 ? Integer.parseInt(args[0]) : 18321).start();
        System.out.println("cloud stand-in on 127.0.0.1:" + server.port());
    }

    /** The state and paths of the main screen, the Me and settings pages and pushes. */
    public SettingsRoutes settings;

    /** Serves raw replies (pages, files) under a path prefix, beside the JSON route table. */
    public void serve(String prefix, com.sun.net.httpserver.HttpHandler handler) {
        server.createContext(prefix, handler);
    }
}
