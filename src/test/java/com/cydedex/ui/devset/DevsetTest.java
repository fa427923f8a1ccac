package com.cydedex.ui.devset;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.cydedex.CloudTest;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.stubs.server.CloudServer;
import com.cydedex.stubs.server.DeviceRoutes;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.ui.activity.StandardActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The device settings tests' start: a signed-in user whose devices the cloud stand-in keeps, and
 * the settings pages opened as the home list opens them.
 */
public abstract class DevsetTest extends CloudTest {

    protected DeviceRoutes devices;

    /** Signs a user in who owns the given devices (the host set as the launcher sets it). */
    protected void signIn(JSONObject... owned) {
        DeviceModelUtil.setDefaultHost(ResourceUtils.readRawString(RuntimeEnvironment.getApplication(), R.raw.default_host));
        CloudServer.Account account = new CloudServer.Account();
        account.userId = "1000000002";
        account.email = "dan@example.com";
        account.password = "secret12";
        cloud.accounts.add(account);
        devices = DeviceRoutes.of(cloud);
        for (JSONObject device : owned) devices.addDevice(account, device);
        final int[] result = {-2};
        AccountApi.login(account.email, account.password, (code, json) -> result[0] = code);
        waitFor(() -> result[0] != -2);
        assertEquals(ResultCodes.SUCCESS, result[0]);
    }

    /** A device as the cloud lists it: id, name, hub, online, and other fields as key, value. */
    protected static JSONObject device(String physicalId, String name, Object... fields) {
        try {
            JSONObject device = new JSONObject().put("physical_id", physicalId).put("device_name", name)
                    .put("gid", "G1").put("device_online", 1);
            for (int i = 0; i < fields.length; i += 2) device.put((String) fields[i], fields[i + 1]);
            return device;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The kept device as the home list hands it to a settings page. */
    protected DeviceItem item(String physicalId) {
        return DeviceItem.fromJson(devices.device(physicalId));
    }

    /** The intent that opens page in StandardActivity, as DeviceListAdapter builds it. */
    protected static Intent page(Class<? extends Fragment> page) {
        return new Intent(RuntimeEnvironment.getApplication(), StandardActivity.class)
                .putExtra("extra_fragment", page);
    }

    protected StandardActivity openPage(Class<? extends Fragment> page, DeviceItem device) {
        return open(StandardActivity.class, page(page).putExtra("device_item", device));
    }

    /** Runs until the page's waiting spinner has closed. */
    protected static void waitForLoad() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
