package com.cydedex;

import static org.junit.Assert.assertEquals;

import com.cydedex.api.AccountApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.HubRoutes;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.json.JSONObject;

/** A signed-in account on the cloud stand-in and its devices, for the hub area's tests. */
public final class HubCloud {

    public final CloudServer.Account account = new CloudServer.Account();
    public final HubRoutes routes;

    /** Registers an account on the stand-in and signs the app in with it. */
    public HubCloud(CloudServer cloud) {
        routes = HubRoutes.of(cloud);
        // the setting that points the app at the stand-in, as the app's start reads it
        DeviceModelUtil.setDefaultHost(ResourceUtils.readRawString(RuntimeEnvironment.getApplication(), R.raw.default_host));
        account.userId = "1000000042";
        account.email = "hub@example.com";
        account.password = "secret12";
        cloud.accounts.add(account);
        final int[] result = {-2};
        AccountApi.login(account.email, account.password, (code, json) -> result[0] = code);
        CloudTest.waitFor(() -> result[0] != -2);
        assertEquals(ResultCodes.SUCCESS, result[0]);
    }

    /** Gives the account a device with this record; returns it as the app reads it. */
    public DeviceItem device(JSONObject record) throws JSONException {
        routes.addDevice(account, record.put("device_online", 1));
        return DeviceItem.fromJson(record).readDetails(record);
    }
}
