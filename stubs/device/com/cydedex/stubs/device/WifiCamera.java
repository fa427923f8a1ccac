package com.cydedex.stubs.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a camera (or kit) in setup mode on this machine (127.0.0.1). It listens for the
 * SmartLink stand-in's Wi-Fi settings (UDP 10008): when they name its network with the right
 * password it joins, registers itself with the cloud (/device/register at cloudPort) and answers
 * with its "device_id", "device_type" and "pic_url"; a wrong password gets no answer. It also
 * answers the LAN search (UDP 10000, as DeviceSearcher sends it) with its id, type and
 * "bind_status".
 */
public class WifiCamera {

    public static final int SMARTLINK_PORT = 10008;
    public static final int SEARCH_PORT = 10000;

    public final String deviceId;
    public final int deviceType;
    protected final String ssid;
    protected final String password;
    private final int cloudPort;
    /** 1 once an account holds the device. */
    public volatile int bindStatus;
    public volatile boolean joined;

    private DatagramSocket smartLink;
    private DatagramSocket search;

    public WifiCamera(String deviceId, int deviceType, String ssid, String password, int cloudPort) {
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.ssid = ssid;
        this.password = password;
        this.cloudPort = cloudPort;
    }

    public WifiCamera start() throws IOException {
        smartLink = bind(SMARTLINK_PORT);
        search = bind(SEARCH_PORT);
        thread(smartLink);
        thread(search);
        return this;
    }

    public void stop() {
        smartLink.close();
        search.close();
    }

    /** Comes online on the LAN it is already on: registers with the cloud. */
    public void register() throws IOException {
        String body = "physical_id=" + URLEncoder.encode(deviceId, "UTF-8") + "&device_id=" + URLEncoder.encode(deviceId, "UTF-8")
                + "&device_type=" + deviceType;
        registerWithCloud(cloudPort, body);
    }

    /** Posts a device's registration (the form body) to the cloud at cloudPort. */
    static void registerWithCloud(int cloudPort, String body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + cloudPort + "/device/register").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        http.getResponseCode();
        http.disconnect();
    }

    private static DatagramSocket bind(int port) throws IOException {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        return socket;
    }

    private void thread(final DatagramSocket socket) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                    socket.receive(request);
                    JSONObject json = new JSONObject(new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8));
                    JSONObject reply = answer(json);
                    if (reply == null) continue;
                    byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                } catch (IOException | JSONException e) {
                    if (!socket.isClosed()) System.out.println("[camera] " + e);
                }
            }
        }, "WifiCamera " + deviceId);
        t.setDaemon(true);
        t.start();
    }

    private JSONObject answer(JSONObject request) throws JSONException, IOException {
        JSONObject me = new JSONObject().put("device_id", deviceId).put("device_type", deviceType).put("pic_url", "")
                .put("model", "cam").put("port", 0).put("channel_count", 1).put("bind_status", bindStatus);
        if ("search".equals(request.optString("cmd"))) return me;
        if (!"smartlink".equals(request.optString("cmd")) || !ssid.equals(request.optString("ssid"))
                || !password.equals(request.optString("pwd"))) return null;
        if (!joined) {
            joined = true;
            register();
        }
        return me;
    }
}
