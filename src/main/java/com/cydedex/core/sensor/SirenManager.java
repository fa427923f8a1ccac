package com.cydedex.core.sensor;

import android.os.Handler;
import android.os.Message;

/**
 * A siren's sound settings over the hub's LAN link. Sounds by index (1 arm beep, 2 panic, 3
 * doorbell, 4 disarm beep): defaultVolumes are the volumes a sound is turned on with,
 * activeValues the values sent with them.
 */
public class SirenManager {

    public static final int[] defaultVolumes = {0, 1, 7, 2, 3};
    public static final int[] activeValues = {0, 1, 1, 1, 1};

    /** True once the siren confirmed the last command. */
    public boolean confirmed;

    /** Sends a command again; with no hub link open the handler hears it failed (2, arg1 1). */
    public void sendCommand(String request, Handler handler) {
        Message.obtain(handler, 2, 1, 0).sendToTarget();
    }
}
