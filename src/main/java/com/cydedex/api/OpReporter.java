package com.cydedex.api;

import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

/**
 * Tells the cloud what the user did in the app (an operation code, when, and how it ended), for
 * the service's statistics.
 */
public class OpReporter {

    /** time is in seconds; devId may be empty when no device is concerned. */
    public static void report(String devId, int code, long time, String msg, HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/op/report");
        params.put("token", AccountApi.getToken()).put("dev_id", devId).put("code", code).put("time", time)
                .put("msg", msg);
        if (!HttpApi.post(params, listener)) listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
    }
}
