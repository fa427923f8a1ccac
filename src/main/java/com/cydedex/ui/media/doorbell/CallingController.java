package com.cydedex.ui.media.doorbell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import com.cydedex.R;
import com.cydedex.engine.SbellPlayer;
import com.cydedex.ui.media.DoorbellCameraPlayActivity;

/**
 * The state of the doorbell call the app is in: 0 none, 1 ringing, 2 talking. While a call is
 * ringing or being answered, other alarms are not notified. Answering opens the bell's sound and
 * talks back; refusing or leaving the player ends the call.
 */
public class CallingController {

    /** Wait none, then vibrate a second, pause a second, and again. */
    public static final long[] VIBRATE_PATTERN = {0, 1000, 1000, 1000};

    private static CallingController instance;

    private int callState;
    private SbellPlayer player;
    private DoorbellCameraPlayActivity screen;

    public static synchronized CallingController getInstance() {
        if (instance == null) instance = new CallingController();
        return instance;
    }

    public int getCallState() {
        return callState;
    }

    /** A call rings on screen. */
    public void startCalling(DoorbellCameraPlayActivity screen) {
        this.screen = screen;
        callState = 1;
    }

    /** The bell's player, once the screen has one. */
    public void setPlayer(SbellPlayer player) {
        this.player = player;
    }

    public void acceptCall2() {
        if (callState != 1) return;
        callState = 2;
        if (player != null) player.answer();
    }

    public void refuseCall2() {
        stopCalling2();
    }

    /** Ends the call, whatever its state. */
    public void stopCalling2() {
        if (callState == 0) return;
        callState = 0;
        if (player != null) player.stopBellSession();
        if (screen != null) screen.onCallEnded();
        player = null;
        screen = null;
    }

    /** Lets the owner pick one of the bell's voice messages for the visitor, which ends the call. */
    public void showVoiceMessageMenu(Context context, FragmentManager fragmentManager) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_voice_message)
                .setItems(R.array.doorbell_voice_messages, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopCalling2();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
