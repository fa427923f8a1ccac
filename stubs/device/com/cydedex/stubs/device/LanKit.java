package com.cydedex.stubs.device;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a wired kit plugged into the LAN on this machine (127.0.0.1): a recorder (NVR,
 * device_type 1) and its cameras. Powered up (start) each device registers with the cloud
 * (/device/register at cloudPort) and the kit answers the LAN search (DeviceSearcher:
 * {"cmd":"search"} on UDP 10000) with one datagram per device: its "device_id", "device_type",
 * "model", "port", "channel_count", "pic_url" and "bind_status".
 */
public class LanKit {

    public static final int SEARCH_PORT = 10000;

    /** One device of the kit. */
    public static class Member {
        public final String deviceId;
        public final int deviceType;
        public final String model;
        public final int channelCount;

        public Member(String deviceId, int deviceType, String model, int channelCount) {
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.model = model;
            this.channelCount = channelCount;
        }
    }

    public final List<Member> members = new ArrayList<>();
    private final int cloudPort;
    private DatagramSocket search;

    /** A kit of an NVR with cameras channels: ids nvrId, nvrId + "-1" ... */
    public LanKit(String nvrId, int cameras, int cloudPort) {
        this.cloudPort = cloudPort;
        members.add(new Member(nvrId, 1, "nvr", cameras));
        for (int i = 1; i <= cameras; i++) members.add(new Member(nvrId + "-" + i, 2, "cam", 1));
    }

    public LanKit start() throws IOException {
        for (Member m : members) register(m);
        search = new DatagramSocket(null);
        search.setReuseAddress(true);
        search.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), SEARCH_PORT));
        Thread t = new Thread(this::answerSearches, "LanKit");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        search.close();
    }

    private void register(Member m) throws IOException {
        String body = "physical_id=" + URLEncoder.encode(m.deviceId, "UTF-8") + "&device_id="
                + URLEncoder.encode(m.deviceId, "UTF-8") + "&device_type=" + m.deviceType + "&device_model=" + m.model;
        WifiCamera.registerWithCloud(cloudPort, body);
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!search.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                search.receive(request);
                String text = new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8);
                if (!"search".equals(new JSONObject(text).optString("cmd"))) continue;
                for (Member m : members) {
                    byte[] reply = new JSONObject().put("device_id", m.deviceId).put("device_type", m.deviceType)
                            .put("model", m.model).put("port", 0).put("channel_count", m.channelCount)
                            .put("pic_url", "").put("bind_status", 0).toString().getBytes(StandardCharsets.UTF_8);
                    search.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
            } catch (IOException | JSONException e) {
                if (!search.isClosed()) System.out.println("[kit] search: " + e);
            }
        }
    }
}
