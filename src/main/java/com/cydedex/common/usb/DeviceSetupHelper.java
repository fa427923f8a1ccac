/*
 * Holds the app's single USB accessory link to a camera being set up and passes the camera's
 * answers to whichever handler was set last. init must run first, because start,
 * connectCameraByUsb and open all reach the UsbManager and receiver registration through the
 * stored application context. connectCameraByUsb opens the link at once when permission is already
 * held; otherwise the receiver registered by start opens it when the user grants permission. open
 * replaces any earlier link and starts a daemon thread that cuts incoming bytes into frames, while
 * sendUsbData writes requests on the caller's thread.
 */
package com.cydedex.common.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;

import com.cydedex.support.util.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The USB accessory link to a camera being set up (one for the app). It tells its handler:
 * 501 link open, 502 open failed, 504 accessory unplugged, 505 permission refused, 509 one answer
 * (obj: the frame's bytes), 510 receive failed, 511 send failed.
 */
public class DeviceSetupHelper {

    private static final String ACTION_PERMISSION = "com.cydedex.USB_PERMISSION";
    private static final DeviceSetupHelper instance = new DeviceSetupHelper();

    private Context context;
    /**
     * Volatile because the reader thread reads it in tell while callers replace it, so each
     * message goes to the handler set most recently.
     */
    private volatile Handler handler;
    private boolean usbConnected;
    private ParcelFileDescriptor link;
    private FileOutputStream out;
    private Thread reader;

    public static DeviceSetupHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Listens for the accessory's unplugging and the user's answer to the permission request. */
    public void start() {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        filter.addAction(ACTION_PERMISSION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The filter holds only the detach action and the permission action, so any other
                // action here is the accessory being unplugged.
                if (!ACTION_PERMISSION.equals(intent.getAction())) {
                    tell(504, null);
                } else if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open();
                } else {
                    tell(505, null);
                }
            }
        };
        // From API 33 a registered receiver must state whether it is exported; a not-exported
        // receiver still gets system broadcasts such as the detach.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void setUsbHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isUsbAccessoryFound() {
        UsbAccessory[] accessories = usbManager().getAccessoryList();
        return accessories != null && accessories.length > 0;
    }

    public void markUsbConnected() {
        usbConnected = true;
    }

    /** Opens the link to the attached accessory (asking the user's permission first). */
    public void connectCameraByUsb(Handler handler) {
        this.handler = handler;
        UsbAccessory[] accessories = usbManager().getAccessoryList();
        // Only the first attached accessory is ever used, here and in open.
        if (accessories == null || accessories.length == 0) {
            tell(502, null);
        } else if (usbManager().hasPermission(accessories[0])) {
            open();
        } else {
            // setPackage keeps the broadcast inside this app, and FLAG_MUTABLE lets the system add
            // EXTRA_PERMISSION_GRANTED to the intent.
            Intent intent = new Intent(ACTION_PERMISSION).setPackage(context.getPackageName());
            usbManager().requestPermission(accessories[0],
                    PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    /** Sends one request; its answer goes to handler. */
    public void sendUsbData(byte[] data, Handler handler) {
        this.handler = handler;
        try {
            // Writes take the same lock as open and disconnectUsb, so a request is not written
            // while the link is being swapped.
            synchronized (this) {
                out.write(data);
                out.flush();
            }
        } catch (IOException | RuntimeException e) {
            Logger.error("DeviceSetupHelper", "send: " + e);
            tell(511, null);
        }
    }

    /** Closes the link. */
    public synchronized void disconnectUsb() {
        // Cleared before the link closes, so the IOException the closing causes in the reader is
        // not reported as 510.
        usbConnected = false;
        if (reader != null) reader.interrupt();
        reader = null;
        try {
            if (link != null) link.close();
        } catch (IOException e) {
            Logger.error("DeviceSetupHelper", "close: " + e);
        }
        link = null;
    }

    private synchronized void open() {
        UsbAccessory[] accessories = usbManager().getAccessoryList();
        // Drops any earlier link and reader before opening a new one; the lock is reentrant, so
        // this nested call does not block.
        disconnectUsb();
        link = accessories == null ? null : usbManager().openAccessory(accessories[0]);
        if (link == null) {
            tell(502, null);
            return;
        }
        usbConnected = true;
        out = new FileOutputStream(link.getFileDescriptor());
        final FileInputStream in = new FileInputStream(link.getFileDescriptor());
        reader = new Thread(() -> read(in), "usb-accessory");
        reader.setDaemon(true);
        reader.start();
        tell(501, null);
    }

    /** Hands each whole frame the accessory sends to the handler (509), until the link closes. */
    private void read(FileInputStream in) {
        byte[] buffer = new byte[4096];
        int count = 0;
        while (!Thread.currentThread().isInterrupted()) {
            try {
                // Reads into the free tail of the buffer, after the bytes of a frame still
                // incomplete from earlier reads.
                int n = in.read(buffer, count, buffer.length - count);
                if (n < 0) {
                    Thread.sleep(20); // nothing yet from the accessory
                    continue;
                }
                count += n;
                int length;
                // A positive frameLength is taken as the length of a whole frame at the start of
                // the buffer. For example, with count 10 and a 6-byte frame, 6 bytes are sent, the
                // remaining 4 move to the front, and count becomes 4.
                while ((length = UsbResponseParser.frameLength(buffer, count)) > 0) {
                    tell(509, Arrays.copyOf(buffer, length));
                    System.arraycopy(buffer, length, buffer, 0, count - length);
                    count -= length;
                }
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                if (usbConnected) tell(510, null);
                return;
            }
        }
    }

    private void tell(int what, Object obj) {
        // Copies the handler into a local, so the null check and the send use the same handler
        // even if another thread replaces it.
        Handler target = handler;
        if (target != null) target.obtainMessage(what, obj).sendToTarget();
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }
}
