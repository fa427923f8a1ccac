package com.cydedex.data;

import org.json.JSONObject;

/**
 * The credentials the user last signed in with: an email, or a phone number with its country
 * code, or a social account, and the password.
 */
public class LoginInfo {

    public static final int TYPE_EMAIL = 0;
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_SOCIAL = 2;

    public int type;
    public String email = "";
    public String region = "";
    public String phone = "";
    public String password = "";

    public String password() {
        return password;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type).put("email", email).put("region", region).put("phone", phone)
                    .put("password", password);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static LoginInfo fromJson(JSONObject json) {
        LoginInfo info = new LoginInfo();
        info.type = json.optInt("type");
        info.email = json.optString("email");
        info.region = json.optString("region");
        info.phone = json.optString("phone");
        info.password = json.optString("password");
        return info;
    }
}
