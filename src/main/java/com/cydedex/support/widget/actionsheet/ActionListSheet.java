/*
 * Shows a list dialog of choice titles with a cancel button, built and shown through the nested
 * Builder, which sets the fragment's fields directly before show adds it under a fixed tag. A tap
 * on a choice clears the cancelled flag and reports its index, the dialog then closes, and
 * onDismiss tells the listener whether no choice was made. Closing by the cancel button, back, or
 * an outside touch when allowed leaves the flag set.
 */
package com.cydedex.support.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A sheet of choices with a cancel button, built with {@link #createBuilder}. The listener is told
 * the index of the choice tapped, then that the sheet closed (isCancel: closed without a choice).
 */
public class ActionListSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onOtherButtonClick(int index);

        void onDismiss(boolean isCancel);
    }

    private String cancelTitle;
    private String[] titles = new String[0];
    private boolean cancelableOnTouchOutside;
    private ActionSheetListener listener;
    /**
     * Starts true and only a choice tap clears it, so every other way of closing reports a cancel
     * to onDismiss.
     */
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager manager) {
        return new Builder(manager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Cleared before the listener runs; a list dialog closes itself after an
                        // item tap, so onDismiss(false) follows this call.
                        cancelled = false;
                        if (listener != null) listener.onOtherButtonClick(which);
                    }
                })
                .setNegativeButton(cancelTitle, null)
                .create();
        // Governs only touches outside the dialog; back still cancels it.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(cancelled);
    }

    public static class Builder {

        private final FragmentManager manager;
        private final ActionListSheet sheet = new ActionListSheet();

        Builder(FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setCancelButtonTitle(String title) {
            sheet.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            sheet.titles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            sheet.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            sheet.listener = listener;
            return this;
        }

        /**
         * The Builder holds one sheet, so each call shows that same fragment under the tag
         * "ActionListSheet"; returning it lets the caller dismiss it later.
         */
        public ActionListSheet show() {
            sheet.show(manager, "ActionListSheet");
            return sheet;
        }
    }
}
