package com.cydedex.manager;

import com.cydedex.api.AccountApi;
import com.cydedex.data.AlarmItem;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarm records the cloud keeps for the user's devices.
 */
public class AlarmManager {

    public interface AlarmQueryListener {
        /** alarmList is never null; countNotRead is how many of the device's alarms are unread. */
        void onResult(int res, List<AlarmItem> alarmList, int countNotRead);
    }

    private static AlarmManager instance;

    public static synchronized AlarmManager getInstance() {
        if (instance == null) instance = new AlarmManager();
        return instance;
    }

    /** Asks the cloud for one alarm of a device. */
    public void queryAlarm(String physicalId, String alarmId, final AlarmQueryListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/alarm/query");
        params.put("token", AccountApi.getToken()).put("dev_id", physicalId).put("alarm_id", alarmId);
        postAlarms(params, listener);
    }

    /** Sends an alarm request; listener gets the alarms of the reply ("data": "alarms", "count_not_read"). */
    private static void postAlarms(HttpParams params, final AlarmQueryListener listener) {
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                JSONObject data = json == null ? null : json.optJSONObject("data");
                List<AlarmItem> list = new ArrayList<>();
                JSONArray array = data == null ? null : data.optJSONArray("alarms");
                for (int i = 0; array != null && i < array.length(); i++) {
                    list.add(AlarmItem.fromJson(array.optJSONObject(i)));
                }
                listener.onResult(result, list, data == null ? 0 : data.optInt("count_not_read"));
            }
        });
        if (!sent) listener.onResult(ResultCodes.NETWORK_ERROR, new ArrayList<AlarmItem>(), 0);
    }

    public interface DeleteCallback {
        /** ids: the alarms the cloud deleted. */
        void onResult(int result, List<String> ids);
    }

    /** A request for alarms that is still on its way. */
    public static class AlarmTask {
    }

    /** Asks the cloud for a device's alarms between two times (seconds), newest first; all devices for a null id. */
    public void queryAlarmList(String physicalId, long fromSeconds, long toSeconds, final AlarmQueryListener listener) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/alarm/list");
        params.put("token", AccountApi.getToken()).put("from", fromSeconds).put("to", toSeconds);
        if (physicalId != null) params.put("dev_id", physicalId);
        postAlarms(params, listener);
    }

    public void deleteAlarm(AlarmItem alarm, final DeleteCallback callback) {
        HttpParams params = new HttpParams(HostType.HOST_TYPE_ACCESS, "/alarm/delete");
        params.put("token", AccountApi.getToken()).put("dev_id", alarm.from_id).put("alarm_id", alarm.id);
        boolean sent = HttpApi.post(params, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                List<String> ids = new ArrayList<>();
                JSONArray array = json == null ? null : json.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) ids.add(array.optString(i));
                callback.onResult(result, ids);
            }
        });
        if (!sent) callback.onResult(ResultCodes.NETWORK_ERROR, new ArrayList<String>());
    }
}
