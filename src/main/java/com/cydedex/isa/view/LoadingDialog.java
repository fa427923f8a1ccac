package com.cydedex.isa.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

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
}
