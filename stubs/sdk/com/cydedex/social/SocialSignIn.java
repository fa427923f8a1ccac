package com.cydedex.social;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Google and Facebook sign-in SDKs, which are not rebuilt: it signs in no one
 * by itself. The account a platform's sign-in returns is the one its caller set with
 * {@link #setAccount}; with none set, the sign-in fails and returns null.
 */
public class SocialSignIn {

    private static final Map<String, SocialUser> accounts = new HashMap<>();

    public static void setAccount(String platform, String id, String name, String email) {
        accounts.put(platform, new SocialUser(platform, id, name, email));
    }

    /** The platform's signed-in account, or null when the sign-in failed. */
    public static SocialUser signIn(String platform) {
        return accounts.get(platform);
    }
}
