package com.cydedex.engine;

import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

import org.json.JSONObject;

/**
 * Sends a device's accessory commands (its buzzer) through the cloud and tells the listener how
 * each ended, on the main thread, under the action it belongs to.
 */
public class DeviceAccSetEngine {

    /** The action of the buzzer commands. */
    public static final int ACTION_BUZZER = 26;

    public interface AccSetListener {
        void onAccSetResult(int action, boolean success, String message);
    }

    private final String physicalId;
    private AccSetListener listener;

    public DeviceAccSetEngine(String physicalId) {
        this.physicalId = physicalId;
    }

    public void setListener(AccSetListener listener) {
        this.listener = listener;
    }

    /** The device's own buzzer: 1 sounds it, 2 stops it; accessoryId "" for the device itself. */
    public void setBuzzer(int state, String accessoryId) {
        send(ACTION_BUZZER, state, accessoryId);
    }

    /** An accessory's command: 3 sounds its buzzer, 4 tests its doorbell, 5 stops it. */
    public void sendCommand(int command, String accessoryId) {
        send(ACTION_BUZZER, command, accessoryId);
    }

    /** No more results reach the listener. */
    public void release() {
        listener = null;
    }

    private void send(final int action, int command, String accessoryId) {
        HttpApi.post(new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/device/acc_set").put("token", AccountApi.getToken())
                .put("physical_id", physicalId).put("access_id", accessoryId).put("command", command),
                new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int result, JSONObject json) {
                        if (listener != null) {
                            listener.onAccSetResult(action, ResultCodes.isSuccess(result), ResultCodes.getErrorMessage(result));
                        }
                    }
                });
    }

    /** The actions of the preset commands. */
    public static final int ACTION_ADD_PRESET = 24;
    public static final int ACTION_MODIFY_PRESET = 25;

    /** A new preset named presetName that points the camera at the accessory triggerId. */
    public void addPreset(String triggerId, String presetName) {
        sendPreset(ACTION_ADD_PRESET, new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/preset/add")
                .put("trigger_id", triggerId).put("preset_name", presetName));
    }

    /** Renames the preset oldName to newName and points it at the accessory triggerId. */
    public void modifyPreset(String triggerId, String oldName, String newName) {
        sendPreset(ACTION_MODIFY_PRESET, new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/preset/modify")
                .put("trigger_id", triggerId).put("preset_name", oldName).put("new_name", newName));
    }

    private void sendPreset(final int action, HttpParams params) {
        HttpApi.post(params.put("token", AccountApi.getToken()).put("physical_id", physicalId),
                new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int result, JSONObject json) {
                        if (listener != null) {
                            listener.onAccSetResult(action, ResultCodes.isSuccess(result), ResultCodes.getErrorMessage(result));
                        }
                    }
                });
    }
}
