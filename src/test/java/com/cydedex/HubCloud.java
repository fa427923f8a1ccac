package com.cydedex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cydedex.api.AccountApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.HubRoutes;
import com.cydedex.ui.activity.StandardActivity;

import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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

    /** A hub with a contact sensor "Front door" (S1) and a motion sensor "Hall" (S2) in the mode. */
    public DeviceItem hubWithSensors(int modeType) throws JSONException {
        DeviceItem hub = device(new JSONObject().put("physical_id", "ISA112233445566").put("device_type", 30)
                .put("device_name", "Home hub"));
        JSONObject off = new JSONObject().put("detect", 0).put("detect_display", 0);
        routes.hubMode(hub.physical_id, modeType).getJSONArray("sensor")
                .put(new JSONObject().put("DeviceId", "S1").put("device_name", "Front door").put("SensorType", 1).put("sets", off))
                .put(new JSONObject().put("DeviceId", "S2").put("device_name", "Hall").put("SensorType", 2).put("sets", off));
        return hub;
    }

    /** The page's host, opened on page with these arguments. */
    public static StandardActivity openPage(Class<?> page, android.os.Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", page).putExtras(args);
        return CloudTest.open(StandardActivity.class, intent);
    }

    /** Runs the main thread until the host shows a view with this id; returns it. */
    public static View waitForView(android.app.Activity host, int id) {
        final View[] found = new View[1];
        CloudTest.waitFor(() -> (found[0] = host.findViewById(id)) != null && found[0].isShown());
        return found[0];
    }

    /** Confirms the dialog DialogHelper shows last. */
    public static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_ok).performClick();
    }
}
