package com.cydedex.isa.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.cydedex.CydedexApp;
import com.cydedex.protocol.ExtendedCommandCallback;

/**
 * A spinner shown while a command runs. As the command's callback it closes itself when the result
 * or an error arrives (from any thread: Dialog.dismiss posts to the dialog's own thread); the
 * status and data callbacks leave it showing.
 */
public class LoadingDialog extends Dialog implements ExtendedCommandCallback {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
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

    private static LoadingDialog shared;
    /** The spinner the shared instance put up over an activity. */
    private Dialog shown;

    /** The shared spinner, which show(activity, ...) puts up over a screen. */
    public static synchronized LoadingDialog getInstance() {
        if (shared == null) shared = new LoadingDialog(CydedexApp.getAppContext());
        return shared;
    }

    /** Puts the spinner up over activity's page parent, with message as its title unless null. */
    public void show(Activity activity, View parent, String message) {
        dismiss();
        shown = new LoadingDialog(activity);
        if (message != null) shown.setTitle(message);
        shown.show();
    }

    @Override
    public boolean isShowing() {
        return shown != null ? shown.isShowing() : super.isShowing();
    }

    @Override
    public void dismiss() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
        super.dismiss();
    }
}
