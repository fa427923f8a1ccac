package com.cydedex.support.util;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.device.AddDevInfo;
import com.cydedex.engine.ServerEngine;
import com.cydedex.storage.prefs.GlobalPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the cameras on the LAN: a search request {"cmd":"search"} is broadcast on UDP
 * {@link #SEARCH_PORT} (to {@link GlobalPrefs#getBroadcastAddress()}), and each device answers
 * with its JSON: "device_id", "model", "port" (where it takes TCP) and "channel_count".
 */
public class DeviceSearcher {

    public static final int SEARCH_PORT = 10000;
    /** How long answers are waited for. */
    private static final int WAIT_MILLIS = 2000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Searches once; the listener gets the devices (never null), one per id, on the main thread. */
    public void search(final ServerEngine.ScanResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, AddDevInfo> found = new LinkedHashMap<>();
                final StringBuilder content = new StringBuilder();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    byte[] request = "{\"cmd\":\"search\"}".getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(request, request.length,
                            InetAddress.getByName(GlobalPrefs.getBroadcastAddress()), SEARCH_PORT));
                    long end = System.currentTimeMillis() + WAIT_MILLIS;
                    byte[] buffer = new byte[2048];
                    for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                        socket.setSoTimeout((int) left);
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
                        content.append(text).append('\n');
                        AddDevInfo info = parse(text, reply.getAddress().getHostAddress());
                        if (info != null) found.put(info.device_id, info);
                    }
                } catch (IOException e) {
                    Logger.warn("DeviceSearcher", "search: " + e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanResult(new ArrayList<>(found.values()), content.toString());
                    }
                });
            }
        }).start();
    }

    private static AddDevInfo parse(String text, String ip) {
        try {
            JSONObject json = new JSONObject(text);
            AddDevInfo info = new AddDevInfo();
            info.device_id = json.getString("device_id");
            info.ip = ip;
            info.port = json.getInt("port");
            info.devModel = json.optString("model");
            info.channel_count = json.optInt("channel_count", 1);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The devices a LAN search found. */
    public interface ScanCallback {
        void onResult(List<AddDevInfo> devices);
    }

    private volatile boolean stopped;

    /**
     * One LAN search; callback gets every device that answered, with its "device_type", "pic_url"
     * and "bind_status", on the main thread (unless stopScan came first).
     */
    public void searchLan(final ScanCallback callback) {
        stopped = false;
        search(new ServerEngine.ScanResultListener() {
            @Override
            public void onScanResult(List<AddDevInfo> infos, String content) {
                for (String line : content.split("\n")) {
                    JSONObject json;
                    try {
                        json = new JSONObject(line);
                    } catch (JSONException e) {
                        continue;
                    }
                    for (AddDevInfo info : infos) {
                        if (!info.device_id.equals(json.optString("device_id"))) continue;
                        info.devType = json.optInt("device_type");
                        info.devPicUrl = json.optString("pic_url");
                        info.bind_status = json.optInt("bind_status");
                    }
                }
                if (!stopped) callback.onResult(infos);
            }
        });
    }

    /** A LAN search for devices to add; the callers keep those nobody holds. */
    public void searchNew(ScanCallback callback) {
        searchLan(callback);
    }

    /** Searches the LAN for new devices at once and hands what it found to callback. */
    public void setScanCallback(ScanCallback callback) {
        searchNew(callback);
    }

    /** The searches under way report nothing more. */
    public void stopScan() {
        stopped = true;
    }

    /** Whether a device is on the LAN: found is true when it answered the search. */
    public interface OnFindDeviceListener {
        void onFindResult(int errorCode, boolean found);
    }

    /** The device's answer to a LAN command: its result code, and its JSON (null when none came). */
    public interface OnDeviceOperateListener {
        void onOperateResult(int errorCode, JSONObject response);
    }

    /** Searches the LAN once for the device physicalId; the listener hears on the main thread. */
    public void searchDevice(final String physicalId, final OnFindDeviceListener listener) {
        search(new ServerEngine.ScanResultListener() {
            @Override
            public void onScanResult(List<AddDevInfo> infos, String content) {
                boolean found = false;
                for (AddDevInfo info : infos) found |= physicalId.equals(info.device_id);
                listener.onFindResult(com.cydedex.net.ResultCodes.SUCCESS, found);
            }
        });
    }

    /**
     * Asks the device physicalId on the LAN to turn its Bluetooth on ({"cmd":"start_bluetooth"} on
     * UDP {@link #SEARCH_PORT}); it answers with its "device_id" and "result".
     */
    public void startBluetooth(final String physicalId, final OnDeviceOperateListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    byte[] request = new JSONObject().put("cmd", "start_bluetooth").put("device_id", physicalId)
                            .toString().getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(request, request.length,
                            InetAddress.getByName(GlobalPrefs.getBroadcastAddress()), SEARCH_PORT));
                    socket.setSoTimeout(WAIT_MILLIS);
                    byte[] buffer = new byte[2048];
                    while (answer == null) {
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        socket.receive(reply);
                        JSONObject json;
                        try {
                            json = new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
                        } catch (JSONException e) {
                            continue;
                        }
                        if (physicalId.equals(json.optString("device_id")) && json.has("result")) answer = json;
                    }
                } catch (IOException | JSONException e) {
                    Logger.warn("DeviceSearcher", "startBluetooth: " + e);
                }
                final JSONObject response = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onOperateResult(response == null ? com.cydedex.net.ResultCodes.NETWORK_ERROR
                                : response.optInt("result"), response);
                    }
                });
            }
        }).start();
    }
}
