package com.cydedex.net;

import android.text.TextUtils;

import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The cloud's hosts by kind, and the paths of the requests the app sends to them. The hosts come
 * from a JSON object such as R.raw.default_host: {"access": ["http://host:port"], ...}, one key per
 * {@link HostType}; the last set of hosts is kept across starts.
 */
public class DeviceModelUtil {

    public enum HostType {
        HOST_TYPE_NULL(""), HOST_TYPE_ACCESS("access"), HOST_TYPE_DEVICE_MGR("device_mgr"),
        HOST_TYPE_FILE_SERVER("file_server");

        final String key;

        HostType(String key) {
            this.key = key;
        }
    }

    public static final String infoListPath = "/info/list";
    public static final String deviceMgrPath = "/device/mgr";

    public static final Map<HostType, List<String>> hostMaps = new EnumMap<>(HostType.class);

    /** Takes the hosts of each kind from json and keeps them for later starts. */
    public static synchronized void initHostMaps(JSONObject json) {
        if (json == null) return;
        for (HostType type : HostType.values()) {
            List<String> hosts = new ArrayList<>();
            JSONArray array = json.optJSONArray(type.key);
            for (int i = 0; array != null && i < array.length(); i++) {
                hosts.add(array.optString(i));
            }
            hostMaps.put(type, hosts);
        }
        GlobalPrefs.putString("key_host_maps", json.toString());
    }

    /** The hosts to use until the cloud gives others, as JSON text. */
    public static void setDefaultHost(String hostJson) {
        try {
            initHostMaps(new JSONObject(hostJson));
        } catch (JSONException e) {
            Logger.error("DeviceModelUtil", "bad host setting: " + e.getMessage());
        }
    }

    /** The first host of the kind, or null when none is known. */
    public static synchronized String getHost(HostType type) {
        if (hostMaps.isEmpty()) {
            String saved = GlobalPrefs.getString("key_host_maps", "");
            if (!TextUtils.isEmpty(saved)) setDefaultHost(saved);
        }
        List<String> hosts = hostMaps.get(type);
        return hosts == null || hosts.isEmpty() ? null : hosts.get(0);
    }

    /** A page of the cloud's web site on the access host; "" when no host is known. */
    public static String getWebUrl(String page) {
        String host = getHost(HostType.HOST_TYPE_ACCESS);
        return host == null ? "" : host + "/web/" + page;
    }

    public static String getNoticeUrl() {
        return getWebUrl("notice");
    }

    public static String getPublicMessageUrl() {
        return getWebUrl("public_message");
    }

    public static String getUserGuideUrl() {
        return getWebUrl("user_guide");
    }

    /** The path of a device model's picture on the file server. */
    public static String getModelImage(String model) {
        return "/model/" + model + ".png";
    }

    /** The file server's download path; its query names the file. */
    public static final String BASE_PATH = "/download";

    /** The picture of a device type on the file server (by its type number). */
    public static String getModelImage(int deviceType) {
        return getModelImage(String.valueOf(deviceType));
    }
}
