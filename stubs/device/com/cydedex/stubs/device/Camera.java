package com.cydedex.stubs.device;

import com.cydedex.core.protocol.PacketParser;
import com.cydedex.core.protocol.ProtocolBuilder;
import com.cydedex.core.protocol.ProtocolPacket;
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

/**
 * Stands for an ISA camera on the LAN, on 127.0.0.1, speaking the app's own camera packets
 * (ProtocolBuilder's "ICAM" frame, PacketParser). It answers the UDP search on 10000 with its ID,
 * type, model, version, file and notes. On TCP 10002 it hands out a key (141), checks the app's
 * proof of it (143), gives a session number when it can take a file (243: 2), takes the file in
 * pieces of that session counting down to 0 (245: 1 when in order), reports whether the image
 * passed its check (247), and on the restart order of that session (241) runs the image.
 */
public class Camera extends LoopbackDevice {

    private static final byte[] FACTORY_KEY = ByteUtil.toHexAscii("FFFFFFFFFFFFFFFF".getBytes());

    public final String deviceId;
    public final int deviceType;
    public final String version;
    /** The image it runs since its last restart, or null. */
    public volatile byte[] installed;
    /** True once a search reached it. */
    public volatile boolean searched;
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final SecureRandom random = new SecureRandom();

    /** deviceId: 12 characters. */
    public Camera(String deviceId, int deviceType, String version) {
        super("camera");
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.version = version;
    }

    public Camera start() throws IOException {
        DatagramSocket udp = udp(10000);
        thread(() -> answerSearches(udp));
        ServerSocket server = tcp(10002);
        thread(() -> accept(server));
        return this;
    }



    /** ID (12), type, "model\nversion\nfile\nnotes", then its TCP port. */
    byte[] searchReply() {
        byte[] info = ("ISC5\n" + version + "\n/mnt/firmware.img\nLAN upgrade").getBytes();
        byte[] data = new byte[16 + info.length + 4];
        System.arraycopy(deviceId.getBytes(), 0, data, 0, 12);
        System.arraycopy(ByteUtil.fromInt(deviceType), 0, data, 12, 4);
        System.arraycopy(info, 0, data, 16, info.length);
        System.arraycopy(ByteUtil.fromInt(10002), 0, data, 16 + info.length, 4);
        return ProtocolBuilder.build(1, deviceType, data);
    }

    private void answerSearches(DatagramSocket udp) {
        byte[] buffer = new byte[1024];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                ProtocolPacket search = new PacketParser().parseResponse(Arrays.copyOf(buffer, packet.getLength()));
                if (search != null && search.getType() == 1) {
                    searched = true;
                    byte[] reply = searchReply();
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                keep(socket);
                thread(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        PacketParser parser = new PacketParser(deviceType);
        byte[] key = null;
        boolean authorised = false;
        int session = 0;
        int expected = -1;
        ByteArrayOutputStream file = null;
        byte[] checked = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] head = new byte[16];
                in.readFully(head);
                byte[] bytes = Arrays.copyOf(head, 16 + ByteUtil.toInt(Arrays.copyOfRange(head, 12, 16)));
                in.readFully(bytes, 16, bytes.length - 16);
                ProtocolPacket packet = parser.parseResponse(bytes);
                if (packet == null) return;
                byte[] data = packet.getData();
                log.add("got " + packet.getType());
                switch (packet.getType()) {
                    case 141:
                        key = new byte[16];
                        random.nextBytes(key);
                        byte[] answer = new byte[17];
                        answer[0] = 1;
                        System.arraycopy(key, 0, answer, 1, 16);
                        send(out, 141, answer);
                        break;
                    case 143:
                        authorised = key != null && Arrays.equals(data, proof(key));
                        send(out, 143, new byte[] {(byte) (authorised ? 1 : 0)});
                        break;
                    case 243:
                        session = authorised ? 1 + random.nextInt(1 << 30) : 0;
                        send(out, 243, withSession(session, authorised ? 2 : 1));
                        break;
                    case 245:
                        int remaining = data.length >= 8 ? ByteUtil.toInt(Arrays.copyOfRange(data, 4, 8)) : -1;
                        boolean inOrder = session != 0 && ByteUtil.toInt(data) == session && data.length > 8
                                && (expected == -1 || remaining == expected);
                        if (inOrder) {
                            if (file == null) file = new ByteArrayOutputStream();
                            file.write(data, 8, data.length - 8);
                            expected = remaining - 1;
                        }
                        send(out, 245, withSession(session, inOrder ? 1 : 0));
                        if (inOrder && remaining == 0) {
                            Thread.sleep(300);
                            byte[] got = file.toByteArray();
                            checked = FirmwareImage.isValid(got) ? got : null;
                            log.add("image of " + got.length + " bytes " + (checked != null ? "passed" : "failed its check"));
                            send(out, 247, withSession(session, checked != null ? 1 : 0));
                        }
                        break;
                    case 241:
                        boolean restart = checked != null && data.length >= 4 && ByteUtil.toInt(data) == session;
                        if (restart) installed = checked;
                        log.add(restart ? "restarts on the new image" : "restart refused");
                        send(out, 241, withSession(session, restart ? 1 : 0));
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the link
        }
    }

    /** The hex text of the key's hex text enciphered with the hex text of the factory key. */
    static byte[] proof(byte[] key) {
        return ByteUtil.toHexAscii(CryptoUtil.encrypt(ByteUtil.toHexAscii(key), FACTORY_KEY));
    }

    private static byte[] withSession(int session, int flag) {
        byte[] data = Arrays.copyOf(ByteUtil.fromInt(session), 5);
        data[4] = (byte) flag;
        return data;
    }

    private void send(OutputStream out, int type, byte[] data) throws IOException {
        out.write(ProtocolBuilder.build(type, deviceType, data));
        out.flush();
    }
}
