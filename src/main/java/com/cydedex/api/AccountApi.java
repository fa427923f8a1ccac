package com.cydedex.api;

import android.content.Context;
import android.text.TextUtils;

import com.cydedex.data.LoginInfo;
import com.cydedex.data.ModeInfo;
import com.cydedex.data.UserInfo;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.net.callback.ListCallback;
import com.cydedex.network.HttpParams;
import com.cydedex.social.SocialUser;
import com.cydedex.storage.prefs.GlobalPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's account on the cloud: sign-in by email, phone or social account, registration,
 * verification codes, password reset and sign-out. It keeps the credentials last used
 * ({@link LoginInfo}) in the global settings, and the session token and profile ({@link UserInfo})
 * in the user's store, so a later start can go straight on; each read comes from those stores.
 */
public class AccountApi {

    public interface ResultCallback {
        void onResult(int result, JSONObject json);
    }

    public interface VerifyIdCallback {
        void onResult(int result, String verifyId);
    }

    public interface SendCodeCallback {
        void onResult(int code, String token);
    }

    public interface ResetPasswordCallback {
        void onResult(int result);
    }

    public interface RegisterCallback {
        /** status 0: the number is free; 1: it is taken. */
        void onResult(int result, int status);
    }

    /** The client kind the cloud is told on code and reset requests. */
    private static final int CLIENT_TYPE = 10;

    /** A sign-in screen opens: any session left from before is over. */
    public static void initAccount() {
        saveSession("", 0);
        saveProfile(null);
    }

    public static LoginInfo getLoginInfo() {
        JSONObject saved = readJson(GlobalPrefs.getString("key_login_info", ""));
        return saved == null ? null : LoginInfo.fromJson(saved);
    }

    public static String getToken() {
        return AlarmInfoStore.getString("key_token", "");
    }

    public static UserInfo getUserInfo() {
        JSONObject saved = readJson(AlarmInfoStore.getString("key_account_profile", ""));
        return saved == null ? null : UserInfo.fromJson(saved);
    }

    private static JSONObject readJson(String text) {
        try {
            return TextUtils.isEmpty(text) ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getUserId() {
        UserInfo info = getUserInfo();
        return info == null ? "" : info.userId();
    }

    public static String getEmail() {
        UserInfo info = getUserInfo();
        return info == null ? "" : info.email;
    }

    public static String getSavedEmail() {
        LoginInfo info = getLoginInfo();
        return info == null ? "" : info.email;
    }

    public static String getSavedPhone() {
        LoginInfo info = getLoginInfo();
        return info == null ? "" : info.phone;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /** True while the saved token still stands and the profile is known. */
    public static boolean hasValidSession() {
        return isLoggedIn() && getUserInfo() != null
                && AlarmInfoStore.getLong("key_token_expire", 0) > System.currentTimeMillis();
    }

    /**
     * Signs in again with the saved credentials; false when there are none to use, and callback
     * is then not called.
     */
    public static boolean tryLocalLogin(ResultCallback callback) {
        LoginInfo info = getLoginInfo();
        if (info == null || TextUtils.isEmpty(info.password())) return false;
        if (info.type == LoginInfo.TYPE_PHONE) {
            loginWithPhone(info.region, info.phone, info.password, callback);
        } else {
            login(info.email, info.password, callback);
        }
        return true;
    }

    public static void login(String email, String password, ResultCallback callback) {
        LoginInfo info = new LoginInfo();
        info.type = LoginInfo.TYPE_EMAIL;
        info.email = email;
        info.password = password;
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/login");
        params.put("email", email).put("password", password);
        postLogin(params, info, callback);
    }

    public static void loginWithPhone(String region, String phone, String password, ResultCallback callback) {
        LoginInfo info = new LoginInfo();
        info.type = LoginInfo.TYPE_PHONE;
        info.region = region;
        info.phone = phone;
        info.password = password;
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/login");
        params.put("region", region).put("phone", phone).put("password", password);
        postLogin(params, info, callback);
    }

    public static void loginSocial(SocialUser user, ResultCallback callback) {
        LoginInfo info = new LoginInfo();
        info.type = LoginInfo.TYPE_SOCIAL;
        info.email = user.email == null ? "" : user.email;
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/login_social");
        params.put("platform", user.platform).put("social_id", user.id).put("name", user.name)
                .put("email", info.email);
        postLogin(params, info, callback);
    }

    /** Keeps the session the reply opens, and the credentials that opened it. */
    private static void postLogin(HttpParams params, final LoginInfo info, final ResultCallback callback) {
        params.put("client", CLIENT_TYPE);
        post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) {
                    JSONObject data = json.optJSONObject("data");
                    GlobalPrefs.putString("key_login_info", info.toJson().toString());
                    saveSession(data.optString("token"), data.optLong("expire"));
                    saveProfile(data.optJSONObject("user"));
                }
                if (callback != null) callback.onResult(result, json);
            }
        });
    }

    private static void saveSession(String newToken, long expireMillis) {
        AlarmInfoStore.putString("key_token", newToken);
        AlarmInfoStore.putLong("key_token_expire", expireMillis);
    }

    private static void saveProfile(JSONObject profile) {
        AlarmInfoStore.putString("key_account_profile", profile == null ? "" : profile.toString());
    }

    /** Ends the session here: the token and the saved password are dropped, the email stays. */
    public static void handleForceOffline(Context context) {
        initAccount();
        LoginInfo loginInfo = getLoginInfo();
        if (loginInfo != null) {
            loginInfo.password = "";
            GlobalPrefs.putString("key_login_info", loginInfo.toJson().toString());
        }
    }

    public static void logout(final ResetPasswordCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/logout");
        params.put("token", getToken());
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                handleForceOffline(null);
                if (callback != null) callback.onResult(result);
            }
        });
        if (!sent) {
            handleForceOffline(null);
            if (callback != null) callback.onResult(ResultCodes.NETWORK_ERROR);
        }
    }

    /** Refreshes the profile once the main screen opens. */
    public static void syncAfterLogin(final HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/profile");
        params.put("token", getToken());
        post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) saveProfile(json.optJSONObject("data"));
                if (listener != null) listener.onHttpResult(result, json);
            }
        });
    }

    /** Sends a code to a phone: purpose 1 to register, 2 to reset the password. */
    public static boolean sendVerifyCode(String region, String phone, int purpose, int client,
                                         HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/send_code");
        params.put("region", region).put("phone", phone).put("purpose", purpose).put("client", client);
        return post(params, listener);
    }

    /** Sends a code to an email address to register it; the reply names the code's verify id. */
    public static boolean sendVerifyCode(String email, final VerifyIdCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/send_code");
        params.put("email", email).put("purpose", 1).put("client", CLIENT_TYPE);
        return post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                callback.onResult(result, data(json).optString("verify_id"));
            }
        });
    }

    public static boolean checkVerifyCode(String verifyId, String code, ResetPasswordCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/check_code");
        params.put("verify_id", verifyId).put("verify_code", code);
        return post(params, resultOnly(callback));
    }

    /** Tells whether a phone number is free to register. */
    public static boolean registerByPhone(String region, String phone, final RegisterCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/check_phone");
        params.put("region", region).put("phone", phone);
        return post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                callback.onResult(result, data(json).optInt("status", -1));
            }
        });
    }

    /** Registers a phone number with the code it was sent, and signs in when login is true. */
    public static boolean registerWithVerifyCode(final String region, final String phone, final String password,
                                                 String code, final boolean login, final ResultCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/register");
        params.put("region", region).put("phone", phone).put("password", password).put("verify_code", code);
        return post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result) && login) {
                    loginWithPhone(region, phone, password, callback);
                } else {
                    callback.onResult(result, json);
                }
            }
        });
    }

    /** Registers an email account; signed in with a social account, the email is given to that one. */
    public static boolean createAccount(String email, String password, ResetPasswordCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/register");
        params.put("email", email).put("password", password).put("token", getToken());
        return post(params, resultOnly(callback));
    }

    /** Sends a reset code to an email address; the reply's token goes back with the reset. */
    public static boolean sendResetCode(String email, final SendCodeCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/reset_code");
        params.put("email", email).put("client", CLIENT_TYPE);
        return post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                callback.onResult(result, data(json).optString("token"));
            }
        });
    }

    public static boolean resetPassword(String email, String code, String resetToken, String password,
                                        ResetPasswordCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/reset_password");
        params.put("email", email).put("verify_code", code).put("token", resetToken).put("password", password);
        return post(params, resultOnly(callback));
    }

    public static boolean resetPassword(String verifyId, String region, String phone, String code,
                                        String password, int client, ResetPasswordCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/reset_password");
        params.put("verify_id", verifyId).put("region", region).put("phone", phone).put("verify_code", code)
                .put("password", password).put("client", client);
        return post(params, resultOnly(callback));
    }

    private static boolean post(HttpParams params, HttpApi.HttpResultListener listener) {
        if (HttpApi.post(params, listener)) return true;
        listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
        return false;
    }

    private static JSONObject data(JSONObject json) {
        JSONObject data = json == null ? null : json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    private static HttpApi.HttpResultListener resultOnly(final ResetPasswordCallback callback) {
        return new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (callback != null) callback.onResult(result);
            }
        };
    }

    /** The push token last bound to an account on this phone, or "". */
    public static String getSavedPushToken() {
        return GlobalPrefs.getString("key_push_token", "");
    }

    /**
     * Binds this phone's push (FCM) token to the account, so its alarms are pushed here; false
     * when nothing could be sent, and listener is then not called.
     */
    public static boolean bindFcmToken(final String pushToken, final HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/bind_push_token");
        params.put("token", getToken()).put("push_token", pushToken).put("client", CLIENT_TYPE);
        return HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) GlobalPrefs.putString("key_push_token", pushToken);
                if (listener != null) listener.onHttpResult(result, json);
            }
        });
    }

    /** The account as the user knows it: the email, else the phone number. */
    public static String getAccountDisplay() {
        UserInfo info = getUserInfo();
        if (info == null) return "";
        return TextUtils.isEmpty(info.email) ? info.phone : info.email;
    }

    /** The user's scene modes; the list is empty on failure. */
    public static void getModeList(final ListCallback<ModeInfo> callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, "/mode/list").put("token", getToken());
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<ModeInfo> modes = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; ResultCodes.isSuccess(result) && array != null && i < array.length(); i++) {
                    modes.add(ModeInfo.fromJson(array.optJSONObject(i)));
                }
                callback.onResult(result, modes);
            }
        });
        if (!sent) callback.onResult(ResultCodes.NETWORK_ERROR, new ArrayList<ModeInfo>());
    }

    /** Saves the user's nickname to the cloud, and keeps the profile the cloud sends back. */
    public static void updateProfile(String nickname, final HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/user/update_profile");
        params.put("token", getToken()).put("nickname", nickname);
        post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) saveProfile(json.optJSONObject("data"));
                listener.onHttpResult(result, json);
            }
        });
    }

    /** The device password sent when the user sets none: empty, so the device keeps its own. */
    public static String getDefaultPassword() {
        return "";
    }
}
