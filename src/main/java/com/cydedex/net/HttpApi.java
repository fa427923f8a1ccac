package com.cydedex.net;

import android.os.Handler;
import android.os.Looper;

import com.cydedex.network.HttpParams;
import com.cydedex.support.util.Logger;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts requests to the cloud and hands each JSON reply, with its "result" code, to the caller's
 * listener on the main thread.
 */
public class HttpApi {

    public interface HttpResultListener {
        void onHttpResult(int result, JSONObject json);
    }

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Moves on at each {@link #clearRequests()}: replies to requests sent before are dropped. */
    private static final AtomicInteger generation = new AtomicInteger();

    /** Sends params to its host; false when no host of its kind is known, so nothing is sent. */
    public static boolean post(final HttpParams params, final HttpResultListener listener) {
        final String host = DeviceModelUtil.getHost(params.hostType);
        if (host == null) return false;
        final int sentIn = generation.get();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = null;
                int result;
                try {
                    reply = new JSONObject(send(host + params.path, params.encode()));
                    result = reply.optInt("result", ResultCodes.NETWORK_ERROR);
                } catch (Exception e) {
                    Logger.warn("HttpApi", params.path + ": " + e);
                    result = ResultCodes.NETWORK_ERROR;
                }
                final int code = result;
                final JSONObject json = reply;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && sentIn == generation.get()) listener.onHttpResult(code, json);
                    }
                });
            }
        });
        return true;
    }

    /** POSTs the form body to url and returns the reply's text. */
    public static String send(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                for (int n; (n = in.read(chunk)) > 0; ) buffer.write(chunk, 0, n);
                return buffer.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Forgets the requests still under way: their listeners are not called. */
    public static void clearRequests() {
        generation.incrementAndGet();
    }
}
