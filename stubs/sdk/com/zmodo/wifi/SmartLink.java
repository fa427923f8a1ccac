package com.zmodo.wifi;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.device.AddDevInfo;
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
 * Stand-in for Zmodo's SmartLink SDK (Wi-Fi provisioning). The real SDK encodes the network's
 * name and password into packets that cameras in setup mode overhear; here start() sends them as
 * one datagram {"cmd":"smartlink","ssid","pwd"} to UDP {@link #PORT} at the broadcast address
 * (GlobalPrefs), once a second until stop(). A camera that joined the network with them answers
 * with its "device_id", "device_type" and "pic_url"; the listener then gets every device that has
 * answered so far (code 0), on the main thread.
 */
public class SmartLink {

    public static final int PORT = 10008;

    public interface OnRespondListener {
        void onResult(int errcode, List<AddDevInfo> devices);
    }

    private static DatagramSocket socket;

    public static synchronized void start(final String ssid, final String pwd, final OnRespondListener listener) {
        stop();
        final DatagramSocket s;
        try {
            s = new DatagramSocket();
            s.setBroadcast(true);
            s.setSoTimeout(1000);
        } catch (IOException e) {
            return;
        }
        socket = s;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, AddDevInfo> found = new LinkedHashMap<>();
                byte[] buffer = new byte[2048];
                while (!s.isClosed()) {
                    try {
                        byte[] config = new JSONObject().put("cmd", "smartlink").put("ssid", ssid).put("pwd", pwd)
                                .toString().getBytes(StandardCharsets.UTF_8);
                        s.send(new DatagramPacket(config, config.length,
                                InetAddress.getByName(GlobalPrefs.getBroadcastAddress()), PORT));
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        s.receive(reply);
                        JSONObject json = new JSONObject(new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8));
                        AddDevInfo info = new AddDevInfo(json.getString("device_id"), json.optInt("device_type"),
                                json.optString("pic_url"));
                        if (found.put(info.device_id, info) != null) continue;
                        final ArrayList<AddDevInfo> devices = new ArrayList<>(found.values());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                if (socket == s) listener.onResult(0, devices);
                            }
                        });
                    } catch (SocketTimeoutException | JSONException e) {
                        // nobody answered this round
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "SmartLink").start();
    }

    public static synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
    }
}
