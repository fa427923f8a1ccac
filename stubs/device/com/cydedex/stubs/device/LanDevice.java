package com.cydedex.stubs.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a camera on the LAN, for tests and runs on this machine (127.0.0.1): it answers
 * the app's search (DeviceSearcher: {"cmd":"search"} on UDP 10000) with its "device_id", "model",
 * TCP "port" and "channel_count", and takes the TCP probe of the test settings' LAN scan (the
 * nine bytes aa aa 55 55 00 00 01 96 36): it keeps what each connection sent, answers one line
 * with its id, and closes.
 */
public class LanDevice {

    public static final int SEARCH_PORT = 10000;

    public final String deviceId;
    public final String model;
    public final int channelCount;
    /** Whether the app turned the device's Bluetooth on ({"cmd":"start_bluetooth"} on UDP 10000). */
    public volatile boolean bluetoothOn;
    /** The probes received, as sent. */
    public final List<byte[]> probes = Collections.synchronizedList(new ArrayList<byte[]>());

    private DatagramSocket udp;
    private ServerSocket tcp;

    public LanDevice(String deviceId, String model, int channelCount) {
        this.deviceId = deviceId;
        this.model = model;
        this.channelCount = channelCount;
    }

    public LanDevice start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(loopback, SEARCH_PORT));
        tcp = new ServerSocket(0, 5, loopback);
        thread("search", this::answerSearches);
        thread("probe", this::answerProbes);
        return this;
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public void stop() {
        udp.close();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, "LanDevice " + name);
        t.setDaemon(true);
        t.start();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                udp.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                JSONObject command = new JSONObject(text);
                if ("start_bluetooth".equals(command.optString("cmd")) && deviceId.equals(command.optString("device_id"))) {
                    bluetoothOn = true;
                    byte[] answer = new JSONObject().put("device_id", deviceId).put("result", 0).toString()
                            .getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
                }
                if (!"search".equals(command.optString("cmd"))) continue;
                byte[] reply = new JSONObject().put("device_id", deviceId).put("model", model)
                        .put("port", tcpPort()).put("channel_count", channelCount).toString()
                        .getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
            } catch (IOException | JSONException e) {
                if (!udp.isClosed()) System.out.println("[device] search: " + e);
            }
        }
    }

    private void answerProbes() {
        while (!tcp.isClosed()) {
            try (Socket client = tcp.accept()) {
                byte[] frame = new byte[9];
                new DataInputStream(client.getInputStream()).readFully(frame);
                probes.add(frame);
                OutputStream out = client.getOutputStream();
                if (ByteBuffer.wrap(frame).getInt() == 0xaaaa5555) out.write(("device_id=" + deviceId + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                if (!tcp.isClosed()) System.out.println("[device] probe: " + e);
            }
        }
    }
}
