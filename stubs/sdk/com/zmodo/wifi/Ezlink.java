package com.zmodo.wifi;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.device.AddDevInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Zmodo's Ezlink SDK: after a camera has read its Wi-Fi settings from the app's QR
 * code and joined the network, it tells the LAN it is online. start() listens for that on UDP
 * {@link #PORT} (a JSON datagram with "device_id", "device_type" and "pic_url") until stop(); the
 * listener gets every device heard so far (code 0), on the main thread.
 */
public class Ezlink {

    public static final int PORT = 10009;

    public interface OnRespondListener {
        void onResult(int retCode, List<AddDevInfo> list);
    }

    private static DatagramSocket socket;

    public static synchronized void start(final OnRespondListener listener) {
        stop();
        final DatagramSocket s;
        try {
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(PORT));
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
                        DatagramPacket hello = new DatagramPacket(buffer, buffer.length);
                        s.receive(hello);
                        JSONObject json = new JSONObject(new String(hello.getData(), 0, hello.getLength(), StandardCharsets.UTF_8));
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
                    } catch (JSONException e) {
                        // not a device's hello
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "Ezlink").start();
    }

    public static synchronized void stop() {
        if (socket != null) socket.close();
        socket = null;
    }
}
