package com.cydedex.stubs.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a camera set up over USB (the app's USB accessory link, on Robolectric's USB
 * shadows). Plugged in, it is the phone's attached accessory; Robolectric opens an accessory as
 * one file, so the link is that file, half-duplex: the camera reads each request frame the app
 * writes (marker 0x5A, operation, length, JSON) and appends its answer, which the app reads next.
 * It answers 1 (start) with 2, 3 (Wi-Fi) with 4, 5 (network state) with 6, 7 (register info) with
 * 8 and 11 (camera info) with 12. Given its network's name and password it joins: the network
 * state climbs to 6 (online), and it registers with the cloud as "ISA" + its MAC, device type 2;
 * with a wrong password the state stays at 1.
 */
public class UsbCamera extends WifiCamera {

    public final String mac;
    public final UsbAccessory accessory = new UsbAccessory("Cydedex", "ISC3", "camera", "1.0", "", "USB0001");
    private volatile boolean rightWifi;
    private int networkState;
    private volatile boolean plugged;

    public UsbCamera(String mac, String ssid, String password, int cloudPort) {
        super("ISA" + mac, 2, ssid, password, cloudPort);
        this.mac = mac;
    }

    /** Plugs the camera into the phone (the user allows the app to use it). */
    public UsbCamera plugIn() throws IOException {
        File link = linkFile();
        new RandomAccessFile(link, "rw").setLength(0);
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        plugged = true;
        Thread t = new Thread(() -> serve(link), "UsbCamera " + mac);
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void unplug() {
        plugged = false;
    }

    /** The file Robolectric's UsbManager opens for an accessory. */
    private static File linkFile() throws IOException {
        return RuntimeEnvironment.getTempDirectory().createIfNotExists("usb-accessory").resolve("usb-accessory-file").toFile();
    }

    private void serve(File link) {
        try (RandomAccessFile file = new RandomAccessFile(link, "rw")) {
            long position = 0;
            while (plugged) {
                if (file.length() < position + 4) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] head = new byte[4];
                file.seek(position);
                file.readFully(head);
                int length = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                if (file.length() < position + 4 + length) {
                    Thread.sleep(10);
                    continue;
                }
                byte[] body = new byte[length];
                file.readFully(body);
                byte[] reply = answer(head[1], new JSONObject(new String(body, StandardCharsets.UTF_8)));
                file.seek(file.length());
                file.write(reply);
                position = file.length();
            }
        } catch (IOException | JSONException | InterruptedException e) {
            System.out.println("[usb camera] " + e);
        }
    }

    private byte[] answer(int operation, JSONObject request) throws JSONException, IOException {
        JSONObject reply = new JSONObject();
        switch (operation) {
            case 1:
                reply.put("start_comm_result", 0);
                break;
            case 3:
                rightWifi = ssid.equals(request.optString("ssid")) && password.equals(request.optString("pwd"));
                reply.put("set_wifi_result", 0);
                break;
            case 5:
                networkState = rightWifi ? Math.min(6, networkState + 1) : 1;
                if (networkState == 6 && !joined) {
                    joined = true;
                    register();
                }
                reply.put("network_state", networkState);
                break;
            case 7:
                reply.put("mac", mac).put("register_code", "RC" + mac).put("register_token", "RT" + mac);
                break;
            case 11:
                reply.put("firmware_version", "1.0.9.18").put("hardware_version", "H1").put("product_model", "ISC3")
                        .put("product_type", "2").put("ip", "127.0.0.1");
                break;
            default:
                break;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        byte[] frame = new byte[4 + body.length];
        frame[0] = 0x5A;
        frame[1] = (byte) (operation + 1);
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        return frame;
    }
}
