package com.cydedex.engine;

/**
 * The app's engine for talking to the device servers, one per process. The main screen stops and
 * releases it when it closes; logging out disconnects and resets it. The device jobs give it its
 * connections.
 */
public class ServerEngine {

    private static ServerEngine instance;

    protected ServerEngine() {
    }

    public static synchronized ServerEngine getInstance() {
        if (instance == null) instance = new ServerEngine();
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    /** Stops the engine's work. */
    public void stop() {
    }

    /** Frees what the engine holds. */
    public void release() {
    }

    /** Drops the link to the servers. */
    public void disconnect() {
    }

    /** Forgets the signed-in user's state. */
    public void reset() {
    }

    /** The devices a LAN search found, and the replies as they came. */
    public interface ScanResultListener {
        void onScanResult(java.util.List<com.cydedex.data.device.AddDevInfo> infos, String content);
    }
}
