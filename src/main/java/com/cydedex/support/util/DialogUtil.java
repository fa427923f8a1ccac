package com.cydedex.support.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's standard dialogs: confirmations, tips and waiting spinners.
 */
public class DialogUtil {

    public static Dialog showConfirmDialog(Context context, int messageRes, int negativeRes, int positiveRes,
                                           DialogInterface.OnClickListener listener) {
        return showConfirmDialog(context, messageRes, negativeRes, positiveRes, true, listener);
    }

    public static Dialog showConfirmDialog(Context context, int messageRes, int negativeRes, int positiveRes,
                                           boolean cancelable, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(messageRes).setCancelable(cancelable)
                .setNegativeButton(negativeRes, listener).setPositiveButton(positiveRes, listener).show();
    }

    public static Dialog showConfirmDialog(Context context, int titleRes, int messageRes, int negativeRes,
                                           int positiveRes, boolean cancelable,
                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(titleRes).setMessage(messageRes)
                .setCancelable(cancelable).setNegativeButton(negativeRes, listener)
                .setPositiveButton(positiveRes, listener).show();
    }

    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, 0);
    }

    /** A spinner with a message (0 for none) that the user cannot dismiss. */
    public static Dialog showLoadingDialog(Context context, int messageRes) {
        ProgressDialog dialog = new ProgressDialog(context);
        if (messageRes != 0) dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /** Dark or light status icons over the given status bar colour (null keeps the current). */
    public static void setStatusBarStyle(Activity activity, boolean darkIcons, Integer colorRes, Integer alpha) {
        com.cydedex.immersionbar.ImmersionBar bar = com.cydedex.immersionbar.ImmersionBar.with(activity)
                .statusBarDarkFont(darkIcons, alpha == null ? 0f : alpha / 255f);
        if (colorRes != null) bar.statusBarColor(colorRes);
        bar.init();
    }

    /** A message with a negative and a positive button; listener gets the button pressed. */
    public static Dialog showDialog(Context context, String message, String negative, String positive,
                                    DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(message).setNegativeButton(negative, listener)
                .setPositiveButton(positive, listener).show();
    }

    /** A spinner the user may dismiss by Back when cancelable. */
    public static Dialog showLoadingDialog(Context context, boolean cancelable) {
        Dialog dialog = showLoadingDialog(context, 0);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** A message with one button; listener (may be null) gets the press. */
    public static Dialog showMessageDialog(Context context, int messageRes, int buttonRes,
                                           DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, messageRes, buttonRes, true, listener);
    }

    public static Dialog showMessageDialog(Context context, int messageRes, int buttonRes, boolean cancelable,
                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(messageRes).setCancelable(cancelable)
                .setPositiveButton(buttonRes, listener).show();
    }

    /** A message with a negative and a positive button (texts), cancelable or not. */
    public static Dialog showConfirmDialog(Context context, String message, String negative, String positive,
                                           boolean cancelable, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable)
                .setNegativeButton(negative, listener).setPositiveButton(positive, listener).show();
    }

    /** A message with one button that closes it. */
    public static Dialog showAlertDialog(Context context, int messageRes, int buttonRes) {
        return new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(buttonRes, null).show();
    }

    public static Dialog showConfirmDialog(Context context, String message, int negativeRes, int positiveRes,
                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(message).setNegativeButton(negativeRes, listener)
                .setPositiveButton(positiveRes, listener).show();
    }

    /**
     * The device's firmware upgrade offer (the new version and its notes); upgrade is heard on the
     * positive button. A forced upgrade cannot be put off; else "later" closes it.
     */
    public static Dialog showFirmwareUpdateDialog(Context context, com.cydedex.data.device.DeviceItem device,
                                                  boolean cancelable, DialogInterface.OnClickListener upgrade) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(device.last_version)
                .setMessage(device.update_description).setCancelable(cancelable)
                .setPositiveButton(com.cydedex.R.string.txt_upgrade, upgrade);
        if (!device.isForceUpgrade()) builder.setNegativeButton(com.cydedex.R.string.cancel, null);
        return builder.show();
    }

    /** A message with one button; listener (may be null) hears the button. */
    public static Dialog showAlertDialog(Context context, int messageRes, int buttonRes,
                                         DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setMessage(messageRes).setPositiveButton(buttonRes, listener).show();
    }
}
