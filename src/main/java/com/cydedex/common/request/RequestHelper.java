package com.cydedex.common.request;

import android.content.Context;
import android.os.Handler;

/**
 * Sends a screen's requests and reports their results to the screen's handler.
 */
public class RequestHelper {

    public RequestHelper(Context context, Handler handler) {
    }
}
