package com.cydedex.ipu.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cydedex.udp.UdpCommand;
import com.cydedex.user.IpuInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Searches the LAN for CubeOne hubs (the UDP search on 10086) and keeps those that answer in
 * scannedIpus by ID. It tells the page through its handler: 2 when the first hub answered, 1 when
 * none answered in time.
 */
public class ScanManager {

    /** One search sends for 6 s; then it is sent again, until the time is up. */
    private static final long SEARCH_MILLIS = 6000;
    private static final long TIMEOUT_MILLIS = 15000;

    /** The hubs that answered the last search, by ID. */
    public static final Map<String, IpuInfo> scannedIpus = new LinkedHashMap<>();

    /** Sends the search again; the page cancels it when it moves on. */
    public Timer scanTimer;
    /** Ends the search with nothing found; the page cancels it when it moves on. */
    public Timer timeoutTimer;
    public final PageTracker tracker = new PageTracker();

    private final Context context;
    private final Handler pageHandler;

    /** Takes the search's answers (what 10087, obj: the reply with its "ipuinfo"). */
    private final Handler replyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 10087 || !(msg.obj instanceof Map)) return;
            Object ipu = ((Map<?, ?>) msg.obj).get("ipuinfo");
            if (!(ipu instanceof IpuInfo) || scannedIpus.containsKey(((IpuInfo) ipu).getIpuID())) return;
            scannedIpus.put(((IpuInfo) ipu).getIpuID(), (IpuInfo) ipu);
            // the first answer ends the search (the page cancels both timers)
            if (scannedIpus.size() == 1) {
                stopSearch();
                pageHandler.sendEmptyMessage(2);
            }
        }
    };

    public ScanManager(Context context, Handler pageHandler) {
        this.context = context;
        this.pageHandler = pageHandler;
    }

    /** Forgets earlier answers and searches until a hub answers or the time is up. */
    public void startScan() {
        scannedIpus.clear();
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                UdpCommand.getInstance().searchCube(context, replyHandler);
            }
        }, 0, SEARCH_MILLIS);
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                scanTimer.cancel();
                timeoutTimer.cancel();
                stopSearch();
                pageHandler.sendEmptyMessage(1);
            }
        }, TIMEOUT_MILLIS);
    }

    /** Closes the search's UDP channel (100). */
    private void stopSearch() {
        scanTimer.cancel();
        UdpCommand.getInstance().stopUdp("", 100);
    }

    /** Notes which pages the user reached (written to the log). */
    public static class PageTracker {
        public void trackPage(String page) {
            com.cydedex.support.util.Logger.info("ScanManager", "page " + page);
        }
    }
}
