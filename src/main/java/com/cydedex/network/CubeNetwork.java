/*
 * Fetches the hub's cloud record in two steps: OldPlatformManager.ensureLogin runs first, then a
 * POST to "/ipu/info" on the device-manager host carries the caller's params plus the current
 * session key. A reply with "data" updates the current hub's name and firmware version and is sent
 * as arg1 1. Every failure path sends message what with arg1 4: a failed login, no known host, an
 * error code, or a reply without "data".
 */
package com.cydedex.network;

import android.os.Handler;
import android.os.Message;

import com.cydedex.engine.oldplatform.OldPlatformManager;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.user.IpuInfo;
import com.cydedex.util.AppState;

import org.json.JSONObject;

import java.util.Map;

/**
 * The CubeOne hub's record in the cloud, for its settings page.
 */
public class CubeNetwork {

    /**
     * Asks the cloud for the hub's record (params from CloudSession.buildIpuParams), once the
     * older cloud's session is open; handler gets message what with arg1 1 and the current hub
     * updated from the reply, else arg1 4.
     */
    public void requestIpuInfo(final int what, final Handler handler, final Map<String, String> params, String tag) {
        OldPlatformManager.ensureLogin(new OldPlatformManager.LoginCallback() {
            @Override
            public void onResult(int code) {
                if (!ResultCodes.isSuccess(code)) {
                    Message.obtain(handler, what, 4, 0).sendToTarget();
                    return;
                }
                HttpParams request = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/ipu/info");
                for (Map.Entry<String, String> e : params.entrySet()) request.put(e.getKey(), e.getValue());
                // Added after the caller's params, so it replaces any "session" entry they
                // carried.
                request.put("session", AppState.currentConfig.getSessionKey());
                if (!HttpApi.post(request, new HttpApi.HttpResultListener() {
                    @Override
                    public void onHttpResult(int result, JSONObject json) {
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        IpuInfo ipu = AppState.getCurrentIpu("CubeNetwork");
                        if (!ResultCodes.isSuccess(result) || data == null) {
                            Message.obtain(handler, what, 4, 0).sendToTarget();
                            return;
                        }
                        // The name falls back to the current one when the reply has no ipu_name;
                        // the firmware version becomes an empty string when it is absent.
                        ipu.setIpuname("CubeNetwork", data.optString("ipu_name", ipu.getIpuname()));
                        ipu.setFirmwareVersion("CubeNetwork", data.optString("firmware_version"));
                        Message.obtain(handler, what, 1, 0, ipu).sendToTarget();
                    }
                })) {
                    // post returns false when no host is known, and then its listener is never
                    // called, so the failure must be answered here.
                    Message.obtain(handler, what, 4, 0).sendToTarget();
                }
            }
        });
    }
}
