/*
 * Callback interface that receives a new integer status and identified Android Message objects.
 */
package com.cydedex.ui.media.playback;

import android.os.Message;

public interface MessageListener {
    void onStatusChanged(int newStatus);

    void handleMessage(int messageId, Message message);
}
