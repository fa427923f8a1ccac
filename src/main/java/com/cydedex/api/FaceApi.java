package com.cydedex.api;

import android.util.Base64;

import com.cydedex.data.DeviceInfo;
import com.cydedex.data.face.RegisteredFaceItem;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.net.DeviceModelUtil.HostType;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.network.HttpParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The requests of face recognition that the app sends to the cloud: the people registered, and
 * new people and faces from pictures on the phone (sent as base64 JPEG in "face") or from the
 * faces the cameras caught (by "face_id").
 */
public class FaceApi {

    public interface OnResultCallback {
        /** info holds no one when the request failed. */
        void onResult(int result, DeviceInfo info);
    }

    /** The people registered for face recognition, of the given kind. */
    public static void getFaceList(int type, final OnResultCallback callback) {
        post(face("/face/list").put("type", type), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                DeviceInfo info = new DeviceInfo();
                JSONArray data = json == null ? null : json.optJSONArray("data");
                for (int i = 0; data != null && i < data.length(); i++) {
                    RegisteredFaceItem item = new RegisteredFaceItem();
                    item.people_id = data.optJSONObject(i).optString("people_id");
                    item.name = data.optJSONObject(i).optString("name");
                    item.img_url = data.optJSONObject(i).optString("img_url");
                    info.registeredFaces.add(item);
                }
                callback.onResult(result, info);
            }
        });
    }

    /**
     * Adds the picture at imgPath to a registered person; listener hears whether the cloud took it,
     * then the cloud's reply, the outcome, is posted as event 330.
     */
    public static void addFaceToPeople(String peopleId, String imgPath, final DeviceCallbacks.ResultListener listener) {
        postFile(face("/face/add_face").put("people_id", peopleId), imgPath, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                listener.onResult(result);
                if (ResultCodes.isSuccess(result)) EventBus.post(new EventMessage(330, json));
            }
        });
    }

    /** Registers a new person, named name, with the picture at imgPath; flag is the picture's source. */
    public static void addPeople(int flag, String name, String imgPath, DeviceCallbacks.ResultListener listener) {
        postFile(face("/face/add_people").put("flag", flag).put("name", name), imgPath, codeTo(listener));
    }

    /** Adds the picture at path to a registered person. */
    public static void uploadPeopleFace(String peopleId, String path, DeviceCallbacks.ResultListener listener) {
        postFile(face("/face/upload_people_face").put("people_id", peopleId), path, codeTo(listener));
    }

    /** Sets the state (1 registered) of a face a camera caught. */
    public static void updateFace(int state, String faceId, DeviceCallbacks.ResultListener listener) {
        post(face("/face/update").put("state", state).put("face_id", faceId), codeTo(listener));
    }

    /** Registers a face a camera caught (its picture at imgUrl on the cloud) as a new person named name. */
    public static void registerFace(int flag, String faceId, String imgUrl, String name,
                                    DeviceCallbacks.ResultListener listener) {
        post(face("/face/register").put("flag", flag).put("face_id", faceId).put("img_url", imgUrl)
                .put("name", name), codeTo(listener));
    }

    private static HttpParams face(String path) {
        return new HttpParams(HostType.HOST_TYPE_DEVICE_MGR, path).put("token", AccountApi.getToken());
    }

    private static void postFile(HttpParams params, String path, HttpApi.HttpResultListener listener) {
        try {
            byte[] picture = Files.readAllBytes(new File(path).toPath());
            post(params.put("face", Base64.encodeToString(picture, Base64.NO_WRAP)), listener);
        } catch (IOException e) {
            listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
        }
    }

    private static void post(HttpParams params, HttpApi.HttpResultListener listener) {
        if (!HttpApi.post(params, listener)) listener.onHttpResult(ResultCodes.NETWORK_ERROR, null);
    }

    private static HttpApi.HttpResultListener codeTo(final DeviceCallbacks.ResultListener listener) {
        return new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                listener.onResult(result);
            }
        };
    }
}
