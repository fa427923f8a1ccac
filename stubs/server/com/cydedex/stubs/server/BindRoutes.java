package com.cydedex.stubs.server;

import static com.cydedex.stubs.server.CloudServer.BAD_PARAMS;
import static com.cydedex.stubs.server.CloudServer.get;
import static com.cydedex.stubs.server.CloudServer.ok;
import static com.cydedex.stubs.server.CloudServer.result;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud stand-in's bind path: a user binds hubs found on the LAN (/device/bind, a JSON array
 * of physical_id, device_name, time_zone, local_pwd and, when known, device_mac). Each must be
 * waiting in AddRoutes' adding list (it registered itself); it then becomes the user's device,
 * under the name given. The reply lists each device bound with its result.
 */
public class BindRoutes {

    static void install(CloudServer cloud) {
        cloud.route("/device/bind", p -> {
            CloudServer.Account account = cloud.session(p);
            if (account == null) return result(cloud.tokenError(p));
            JSONArray wanted = new JSONArray(get(p, "devices"));
            synchronized (cloud) {
                AddRoutes add = AddRoutes.of(cloud);
                JSONArray bound = new JSONArray();
                for (int i = 0; i < wanted.length(); i++) {
                    JSONObject bind = wanted.getJSONObject(i);
                    JSONObject device = null;
                    for (JSONObject waiting : add.adding) {
                        if (waiting.optString("physical_id").equals(bind.optString("physical_id"))) device = waiting;
                    }
                    if (device == null) return result(BAD_PARAMS);
                    add.adding.remove(device);
                    device.put("device_name", bind.optString("device_name")).put("time_zone", bind.optString("time_zone"))
                            .put("local_pwd", bind.optString("local_pwd")).putOpt("device_mac", bind.opt("device_mac"));
                    DeviceRoutes.of(cloud).addDevice(account, device);
                    cloud.log("device " + device.optString("physical_id") + " bound");
                    bound.put(new JSONObject().put("physical_id", device.optString("physical_id")).put("result", CloudServer.OK));
                }
                return ok(bound);
            }
        });
    }
}
