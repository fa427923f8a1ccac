/*
 * Turns the cloud's user JSON into a UserInfo with public fields, which callers read directly or
 * through userId.
 */
package com.cydedex.data;

import org.json.JSONObject;

/**
 * The signed-in user's profile as the cloud sends it.
 */
public class UserInfo {

    public String user_id;
    public String email;
    public String phone;
    public String nickname;
    public String photoid;
    public String cloud_tag_batch;

    public String userId() {
        return user_id;
    }

    /**
     * Each key missing from json becomes an empty string rather than null, so these fields need no
     * null check after this.
     */
    public static UserInfo fromJson(JSONObject json) {
        UserInfo info = new UserInfo();
        info.user_id = json.optString("user_id");
        info.email = json.optString("email");
        info.phone = json.optString("phone");
        info.nickname = json.optString("nickname");
        info.photoid = json.optString("photoid");
        info.cloud_tag_batch = json.optString("cloud_tag_batch");
        return info;
    }
}
