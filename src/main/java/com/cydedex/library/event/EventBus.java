/*
 * Keeps a static receiver list guarded by the class lock and hands every delivery to the main
 * looper, so post may be called from any thread.
 */
package com.cydedex.library.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own message bus: receivers that are registered get each posted message on the main
 * thread, in the order they registered.
 */
public class EventBus {

    public interface Receiver {
        void onReceive(EventMessage msg);
    }

    private static final List<Receiver> receivers = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void register(Receiver receiver) {
        // Registering the same receiver twice still delivers each message once.
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public static synchronized void unregister(Receiver receiver) {
        receivers.remove(receiver);
    }

    public static void post(final EventMessage msg) {
        // Even on the main thread, delivery comes later and goes to a snapshot, so receivers may
        // register or unregister while handling a message.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<Receiver> copy;
                synchronized (EventBus.class) {
                    copy = new ArrayList<>(receivers);
                }
                for (Receiver receiver : copy) {
                    receiver.onReceive(msg);
                }
            }
        });
    }
}
