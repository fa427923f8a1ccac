package com.cydedex.net;

import com.cydedex.CydedexApp;
import com.cydedex.R;

/**
 * The result codes of the cloud's replies and the message shown for each.
 */
public class ResultCodes {

    public static final int SUCCESS = 0;
    /** No reply could be had or read. */
    public static final int NETWORK_ERROR = -1;
    public static final int TOKEN_INVALID = 100100007;
    /** The account signed in elsewhere, which ended this session. */
    public static final int FORCE_OFFLINE = 100100010;
    public static final int NOT_SUPPORTED = 100100011;

    public static boolean isSuccess(int code) {
        return code == SUCCESS;
    }

    public static boolean isForceOffline(int code) {
        return code == FORCE_OFFLINE;
    }

    public static boolean isNotSupported(int code) {
        return code == NOT_SUPPORTED;
    }

    /** The string errcode_<code> when the app has one, else the default tip. */
    public static String getErrorMessage(int code) {
        android.content.Context context = CydedexApp.getAppContext();
        int id = context.getResources().getIdentifier("errcode_" + code, "string", context.getPackageName());
        return context.getString(id != 0 ? id : R.string.errcode_default_tip);
    }

    /** A result code given as text, as in a pushed message. */
    public static boolean isSuccess(String code) {
        return String.valueOf(SUCCESS).equals(code);
    }
}
