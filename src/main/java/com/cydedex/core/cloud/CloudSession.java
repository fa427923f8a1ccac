package com.cydedex.core.cloud;

import android.content.Context;

import com.cydedex.api.AccountApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;
import com.cydedex.user.IpuInfo;
import com.cydedex.util.AppState;

import org.json.JSONObject;

/**
 * The signed-in user's session with the older iSmartAlarm cloud (hubs), kept in
 * AppState.currentConfig. It signs in with the app's account and asks for hub records.
 */
public class CloudSession {

    private final String account;
    private final String countryCode;
    private String sessionKey = "";

    public CloudSession(Context context, String account, String password, String countryCode) {
        this.account = account;
        this.countryCode = countryCode;
    }

    public boolean isLoggedIn() {
        return !sessionKey.isEmpty();
    }

    /** Opens the session; listener hears the result code on the main thread. */
    public void login(final DeviceCallbacks.ResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/ipu/login");
        params.put("token", AccountApi.getToken()).put("account", account).put("country_code", countryCode);
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (ResultCodes.isSuccess(result) && data != null) {
                    sessionKey = data.optString("session");
                    // the user's rights on the hubs (2: owner, may remove them)
                    AppState.getCurrentUser("CloudSession").setJurisdiction("CloudSession", data.optString("jurisdiction"));
                }
                listener.onResult(result);
            }
        });
        if (!sent) listener.onResult(ResultCodes.NETWORK_ERROR);
    }

    /** Asks for the hub's record; the current hub takes its versions and update state from it. */
    public void requestIpuInfo(Context context, String tag, final String ipuId) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/ipu/info");
        params.put("token", AccountApi.getToken()).put("session", sessionKey).put("ipu_id", ipuId);
        HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                IpuInfo ipu = AppState.getCurrentIpu("CloudSession");
                if (ResultCodes.isSuccess(result) && data != null && ipu.getIpuID().equals(ipuId)) {
                    ipu.setFirmwareVersion("CloudSession", data.optString("firmware_version"));
                    ipu.setUpdateStatus("CloudSession", data.optString("update_status"));
                }
            }
        });
    }

    /** The parameters of a request about the hub ipuId under this session. */
    public java.util.Map<String, String> buildIpuParams(Context context, String tag, String ipuId) {
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("token", AccountApi.getToken());
        params.put("session", sessionKey);
        params.put("ipu_id", ipuId);
        return params;
    }

    /** Saves the hub's record in the cloud (photo: Base64 or ""). */
    public void updateIpuInfo(String ipuId, String name, String timezone, String workBegin, String workEnd,
                              String firmware, org.json.JSONArray phones, String address, String photo,
                              String clientType) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/ipu/update");
        params.put("token", AccountApi.getToken()).put("session", sessionKey).put("ipu_id", ipuId)
                .put("ipu_name", name).put("timezone", timezone).put("work_begin", workBegin)
                .put("work_end", workEnd).put("firmware_version", firmware).put("phones", phones.toString())
                .put("address", address).put("photo", photo).put("client_type", clientType);
        HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
            }
        });
    }

    /** The open session's key ("" before login). */
    public String getSessionKey() {
        return sessionKey;
    }
}
