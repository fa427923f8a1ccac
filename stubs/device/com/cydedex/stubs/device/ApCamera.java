package com.cydedex.stubs.device;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Beam / Zink camera in set-up mode: it opens its own access point, where its API
 * (DeviceApi2) answers on HTTP at 127.0.0.1:{@link #port()}. /wifi/ssid_list gives the networks
 * it sees (its home network and a neighbour's); /wifi/config with its home network's right
 * password is taken ("is_new" 1): the camera then joins and registers with the cloud. Other
 * settings get result 1 and leave it offline. {@link #configs} counts the settings it was sent.
 */
public class ApCamera extends WifiCamera {

    private HttpServer http;
    public volatile int configs;

    public ApCamera(String deviceId, int deviceType, String ssid, String password, int cloudPort) {
        super(deviceId, deviceType, ssid, password, cloudPort);
    }

    public ApCamera startAp() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            Map<String, String> p = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            byte[] reply;
            try {
                reply = answer(exchange.getRequestURI().getPath(), p).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                reply = ("{\"result\":1}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stopAp() {
        http.stop(0);
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        if (path.equals("/wifi/ssid_list")) {
            return new JSONObject().put("result", 0).put("is_sup_5g", 0)
                    .put("data", new JSONArray().put(ssid).put("Neighbour"));
        }
        if (!path.equals("/wifi/config")) return new JSONObject().put("result", 1);
        configs++;
        if (!ssid.equals(p.get("ssid")) || !password.equals(p.get("pwd"))) return new JSONObject().put("result", 1);
        if (!joined) {
            joined = true;
            register();
        }
        return new JSONObject().put("result", 0).put("is_new", 1);
    }
}
