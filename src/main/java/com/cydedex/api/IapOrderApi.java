package com.cydedex.api;

import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

/**
 * The user's in-app (Google Play) subscription orders, handed to the cloud so it can open the
 * service they paid for.
 */
public class IapOrderApi {

    /** orders: a JSON array of Play purchases; the reply's "data" has one object per order. */
    public static void uploadOrders(String orders, HttpApi.HttpResultListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/iap/upload_orders");
        params.put("token", AccountApi.getToken()).put("orders", orders);
        if (!HttpApi.post(params, listener)) listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
    }
}
