package com.cydedex.stubs.device;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Stand-in for a camera that reads its Wi-Fi settings from a QR code the app shows (QR code v2
 * and Ezlink). Its lens is readQrCode(): the code's first two lines are the network's name and
 * password; with its network's right password it joins, registers with the cloud and tells the
 * LAN it is online (a datagram with its "device_id", "device_type" and "pic_url" to UDP
 * {@link #EZLINK_PORT} on 127.0.0.1, where the Ezlink stand-in listens); anything else leaves it
 * offline.
 */
public class QrCamera extends WifiCamera {

    public static final int EZLINK_PORT = 10009;

    public QrCamera(String deviceId, int deviceType, String ssid, String password, int cloudPort) {
        super(deviceId, deviceType, ssid, password, cloudPort);
    }

    /** Looks at a picture (ARGB pixels, row by row); true when it read a code with the right settings. */
    public boolean readQrCode(int[] pixels, int width, int height) throws Exception {
        String text;
        try {
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (com.google.zxing.ReaderException e) {
            return false;
        }
        String[] lines = text.split("\n", -1);
        if (lines.length < 2 || !ssid.equals(lines[0]) || !password.equals(lines[1])) return false;
        if (!joined) {
            joined = true;
            register();
        }
        byte[] hello = new JSONObject().put("device_id", deviceId).put("device_type", deviceType).put("pic_url", "")
                .toString().getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(hello, hello.length, InetAddress.getLoopbackAddress(), EZLINK_PORT));
        } catch (IOException e) {
            System.out.println("[camera] " + e);
        }
        return true;
    }
}
