package com.cydedex.stubs.device;

import com.cydedex.ipu.net.tcp.PacketCodec;
import com.cydedex.tcp.TcpConnection;
import com.cydedex.util.ByteUtil;
import com.cydedex.util.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands for a hub (IPU) on the LAN, on 127.0.0.1, speaking the app's own packets (PacketCodec's
 * "ISAU" frame, TcpConnection.isValidPacket). It answers the UDP search on 10086 with its info;
 * on TCP 12345 (the link) and 54321 (firmware) it hands out a key (0x01 -> 0x02) and checks the
 * app's proof of it (0x03 -> 0x04, byte 16 = 1 when right). On 12345 a proven client sets an alarm
 * sound (0x13 type, value -> 0x14, 1) and sounds the siren (0x15 -> 0x16, 1). On 54321 it then offers an update
 * (0xF2 -> 0xF3, 2), takes the file in pieces counting down to 0 (0xF4 -> 0xF5, 1 when in order)
 * and, once whole, reports whether the image passed its check (0xF7, 1 or 0) and keeps it if so.
 */
public class Hub extends LoopbackDevice {

    private static final byte[] FACTORY_KEY = "FFFFFFFFFFFFFFFF".getBytes();

    public final String ipuId;
    public volatile String firmwareVersion;
    /** The last image taken whole and checked, or null. */
    public volatile byte[] image;
    /** True once a client on 12345 proved the key. */
    public volatile boolean linked;
    /** Its alarm sounds, by type, as set over the link. */
    public final Map<Integer, Integer> sounds = new ConcurrentHashMap<>();
    /** How often its siren sounded for a test. */
    public volatile int sirenTests;
    /** What the hub did, in order (for test failure messages). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final SecureRandom random = new SecureRandom();

    /** ipuId: 12 characters. */
    public Hub(String ipuId, String firmwareVersion) {
        super("hub");
        this.ipuId = ipuId;
        this.firmwareVersion = firmwareVersion;
    }

    public Hub start() throws IOException {
        DatagramSocket udp = udp(10086);
        thread(() -> answerSearches(udp));
        for (int port : new int[] {12345, 54321}) {
            ServerSocket server = tcp(port);
            thread(() -> accept(server, port));
        }
        return this;
    }



    /** The search reply: lines "ID+version", address, model, ENR flag, hardware version. */
    byte[] searchReply() {
        String text = ipuId + firmwareVersion + "\n127.0.0.1\nCubeOne\n00\nHW1.0";
        byte[] packet = new PacketCodec("").encode((byte) 2, text.length(), text.getBytes());
        // the app reads the whole datagram as lines: no newline in the header
        return packet[12] == '\n' ? new PacketCodec("").encode((byte) 2, text.length() + 1, (text + " ").getBytes())
                : packet;
    }

    private void answerSearches(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                if (data.length >= 16 && data[0] == 'I' && data[4] == 1) {
                    byte[] reply = searchReply();
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void accept(ServerSocket server, int port) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                keep(socket);
                thread(() -> serve(socket, port));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket, int port) {
        byte[] key = null;
        boolean authorised = false;
        ByteArrayOutputStream file = null;
        int expected = -1;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] packet = read(in);
                byte code = packet[4];
                byte[] payload = Arrays.copyOfRange(packet, 16, packet.length);
                log.add(port + " got 0x" + Integer.toHexString(code & 0xff));
                if (code == 0x01) {
                    key = new byte[16];
                    random.nextBytes(key);
                    send(out, 0x02, key);
                } else if (code == 0x03) {
                    authorised = key != null && Arrays.equals(payload, proof(key));
                    linked |= authorised && port == 12345;
                    send(out, 0x04, new byte[] {(byte) (authorised ? 1 : 0)});
                } else if (code == 0x13 && port == 12345) {
                    // an alarm sound: its type and value, kept by a linked client's command
                    if (authorised) sounds.put((int) payload[0], (int) payload[1]);
                    send(out, 0x14, new byte[] {(byte) (authorised ? 1 : 0)});
                } else if (code == 0x15 && port == 12345) {
                    // the siren test: the siren sounds for a linked client
                    if (authorised) sirenTests++;
                    send(out, 0x16, new byte[] {(byte) (authorised ? 1 : 0)});
                } else if (code == (byte) 0xF2 && port == 54321) {
                    send(out, 0xF3, new byte[] {(byte) (authorised ? 2 : 1)});
                } else if (code == (byte) 0xF4 && port == 54321) {
                    int remaining = ByteUtil.toInt(payload);
                    boolean inOrder = authorised && payload.length > 4 && (expected == -1 || remaining == expected);
                    if (inOrder) {
                        if (file == null) file = new ByteArrayOutputStream();
                        file.write(payload, 4, payload.length - 4);
                        expected = remaining - 1;
                    }
                    send(out, 0xF5, new byte[] {(byte) (inOrder ? 1 : 0)});
                    if (inOrder && remaining == 0) {
                        // the result goes as a packet of its own, after the app read the last answer
                        Thread.sleep(300);
                        byte[] got = file.toByteArray();
                        boolean valid = FirmwareImage.isValid(got);
                        if (valid) image = got;
                        log.add("image of " + got.length + " bytes " + (valid ? "kept" : "failed its check"));
                        send(out, 0xF7, new byte[] {(byte) (valid ? 1 : 0)});
                        file = null;
                        expected = -1;
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        }
    }

    /** The first 16 characters of the hex text of the key's hex text enciphered with the factory key. */
    static byte[] proof(byte[] key) {
        return Arrays.copyOf(ByteUtil.toHexAscii(CryptoUtil.encrypt(ByteUtil.toHexAscii(key), FACTORY_KEY)), 16);
    }

    private static byte[] read(DataInputStream in) throws IOException {
        byte[] head = new byte[16];
        in.readFully(head);
        byte[] packet = Arrays.copyOf(head, 16 + ByteUtil.toInt(Arrays.copyOfRange(head, 12, 16)));
        in.readFully(packet, 16, packet.length - 16);
        if (packet.length > 16 && !TcpConnection.isValidPacket(packet)) throw new IOException("not a hub packet");
        return packet;
    }

    private static void send(OutputStream out, int code, byte[] payload) throws IOException {
        out.write(new PacketCodec("").encode((byte) code, payload.length, payload));
        out.flush();
    }
}
