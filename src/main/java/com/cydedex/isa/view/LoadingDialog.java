package com.cydedex.isa.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import com.cydedex.protocol.ExtendedCommandCallback;

/**
 * The one spinner pages show while a command or request runs (getInstance). As a command's
 * callback it closes itself when the result or an error arrives, from any thread; the status and
 * data callbacks leave it showing.
 */
public class LoadingDialog implements ExtendedCommandCallback {

    private static final LoadingDialog instance = new LoadingDialog();

    private Dialog dialog;

    public static LoadingDialog getInstance() {
        return instance;
    }

    /** Shows the spinner over activity (over the page whose part anchor is); message may be null. */
    public synchronized void show(Activity activity, View anchor, String message) {
        dismiss();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        if (message != null) dialog.setTitle(message);
        dialog.setCancelable(false);
        dialog.show();
    }

    public synchronized boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public synchronized void dismiss() {
        if (dialog != null) {
            final Dialog showing = dialog;
            dialog = null;
            showing.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    showing.dismiss();
                }
            });
        }
    }

    @Override
    public void onResult2(int msgCode, boolean result, String requestId) {
        dismiss();
    }

    @Override
    public void onError(int msgCode, String error) {
        dismiss();
    }

    @Override
    public void onStatus(int msgCode, int status) {
    }

    @Override
    public void onPacket(byte[] arrayOfByte, int packetCode, int paramInt2) {
    }

    @Override
    public void OnAbsoluteTime(int status) {
    }

    @Override
    public void onEvent(int result, int status) {
    }

    @Override
    public void onFrame(byte[] frameHeader, byte[] ptsData, byte[] frameData, int frameDataLen) {
    }

    @Override
    public void onArrayData(int[] data, int paramInt) {
    }

    @Override
    public void onBytes(byte[] buff, int len) {
    }
}
