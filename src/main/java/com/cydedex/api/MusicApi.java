/*
 * Sends music-list and clip requests for the logged-in account through HttpApi.post and passes the
 * results back through listeners. queryMusicList posts the token and type to the access host, and
 * MusicListCallback turns the "data" array of a successful response into MusicItem objects before
 * calling the MusicListListener. requestClipList posts clip parameters to the device manager host
 * and hands the raw JSON result straight to the caller's listener. Both return false without
 * sending anything when no account is logged in; otherwise they return what HttpApi.post returns.
 */
package com.cydedex.api;

import com.cydedex.api.AccountApi;
import com.cydedex.data.MusicItem;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.network.HttpParams;
import com.cydedex.net.ResultCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicApi {

    public static boolean queryMusicList(String type, final MusicListListener listener) {
        if (AccountApi.isLoggedIn()) {
            HttpParams url = new HttpParams(HostType.HOST_TYPE_ACCESS, DeviceModelUtil.infoListPath);
            url.put("token", AccountApi.getToken());
            url.put("type", type);
            return HttpApi.post(url, new MusicListCallback(listener));
        }
        return false;
    }
    static class MusicListCallback implements HttpApi.HttpResultListener {
        MusicListListener listener;
        public MusicListCallback(MusicListListener l) {
            listener = l;
        }
        @Override
        public void onHttpResult(int resultCode, JSONObject jobj) {
            // The list stays null when the result code is not a success or the JSON cannot be
            // parsed, so listeners must handle a null list.
            List<MusicItem> list = null;
            try {

                if (ResultCodes.isSuccess(resultCode)) {
                    JSONArray musicArray = jobj.getJSONArray("data");
                    list = new ArrayList<MusicItem>();
                    for (int i = 0; i < musicArray.length(); i++) {
                        MusicItem musicItem = MusicItem.createFromJsonObj(musicArray.getJSONObject(i));
                        list.add(musicItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (listener != null) {
                    listener.onResult(resultCode, list);
                }
            }
        }
    };

    // 音乐列表请求结果回调
    public interface MusicListListener {
        public void onResult(int resultCode, List<MusicItem> musics);
    }

    public static boolean requestClipList(final String devId,long startTime,String clipName,long timeLength ,boolean attachOsd,final HttpApi.HttpResultListener listener) {
        if (AccountApi.isLoggedIn()) {
            HttpParams url = new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, DeviceModelUtil.deviceMgrPath);
            url.put("token", AccountApi.getToken());
            url.put("physical_id", devId);
            url.put("start_time", startTime);
            url.put("clip_name", clipName);
            url.put("time_length", timeLength);
            // The server receives the flag as 1 or 0 rather than a boolean.
            url.put("attach_osd", attachOsd ? 1:0);

            return HttpApi.post(url,listener);
        }
        return false;
    }
}
