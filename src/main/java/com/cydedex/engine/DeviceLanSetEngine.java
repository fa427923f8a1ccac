package com.cydedex.engine;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.data.device.AddDevInfo;
import com.cydedex.support.util.DeviceSearcher;
import com.cydedex.support.util.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Sends a camera's preset commands to the camera itself on the LAN: it finds the camera by a LAN
 * search, then sends one JSON line {"cmd", "physical_id", "data"} to the TCP port it answered with
 * and reads one JSON line back ("result" 0 = done). The listener hears how each ended, on the main
 * thread, under its command id.
 */
public class DeviceLanSetEngine {

    /** The command ids of adding and changing a preset. */
    public static final int CMD_ADD_PRESET = 22;
    public static final int CMD_MODIFY_PRESET = 23;

    private static final int TIMEOUT_MILLIS = 5000;

    public interface Listener {
        void onStateChanged(int commandId, boolean result, String descr);
    }

    private final String physicalId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    public DeviceLanSetEngine(String physicalId) {
        this.physicalId = physicalId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** json: the preset's "name" and "bindDevice"; true once the command is under way. */
    public boolean addPreset(String json) {
        return send(CMD_ADD_PRESET, "preset_add", json);
    }

    /** json: the preset's "name", its "new_name" and "bindDevice"; true once the command is under way. */
    public boolean modifyPreset(String json) {
        return send(CMD_MODIFY_PRESET, "preset_modify", json);
    }

    /** No more results reach the listener. */
    public void release() {
        listener = null;
    }

    private boolean send(final int commandId, final String cmd, final String json) {
        new DeviceSearcher().search(new ServerEngine.ScanResultListener() {
            @Override
            public void onScanResult(List<AddDevInfo> infos, String content) {
                for (final AddDevInfo info : infos) {
                    if (!info.device_id.equals(physicalId)) continue;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            report(commandId, exchange(info, cmd, json));
                        }
                    }).start();
                    return;
                }
                report(commandId, false);
            }
        });
        return true;
    }

    private boolean exchange(AddDevInfo info, String cmd, String json) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(info.ip, info.port), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            String request = new JSONObject().put("cmd", cmd).put("physical_id", physicalId)
                    .put("data", new JSONObject(json)).toString() + "\n";
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.UTF_8));
            out.flush();
            String reply = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return reply != null && new JSONObject(reply).optInt("result", -1) == 0;
        } catch (Exception e) {
            Logger.warn("DeviceLanSetEngine", cmd + ": " + e);
            return false;
        }
    }

    private void report(final int commandId, final boolean result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStateChanged(commandId, result, null);
            }
        });
    }
}
