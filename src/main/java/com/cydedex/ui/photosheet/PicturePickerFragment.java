/*
 * Shows a bottom-anchored dialog with take-photo, select-picture and cancel items, and reports the
 * choice as an integer to an optional PickerListener: 0 for take photo, 1 for select picture. Each
 * item, and the container, dismisses the dialog. When the view is destroyed, onDestroyView also
 * reports 2. So a listener gets 2 after 0 or 1, and 2 alone after cancel.
 */
package com.cydedex.ui.photosheet;

import android.view.Gravity;
import android.view.View;

import com.cydedex.R;
import com.cydedex.library.base.BaseDialogFragment;

public class PicturePickerFragment extends BaseDialogFragment implements View.OnClickListener {

    private View containerView;
    private View takePhotoView;
    private View selectPictureView;
    private View cancelView;

    /**
     * Optional: every use checks it for null, so without a listener the picker only dismisses.
     */
    private PickerListener listener;

    @Override
    protected void initView() {
        super.initView();
        containerView = mRootView.findViewById(R.id.item_container);
        takePhotoView = mRootView.findViewById(R.id.item_take_photo);
        selectPictureView = mRootView.findViewById(R.id.item_select_picture);
        cancelView = mRootView.findViewById(R.id.item_cancel);

        // The container also handles clicks, so tapping it closes the dialog just as cancel does.
        containerView.setOnClickListener(this);
        takePhotoView.setOnClickListener(this);
        selectPictureView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_face_action_sheet_select;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
            case R.id.item_cancel:
                dismiss();
                break;
            case R.id.item_take_photo:
                if (listener != null) {
                    listener.onOptionSelected(0);
                }
                dismiss();
                break;
            case R.id.item_select_picture:
                if (listener != null) {
                    listener.onOptionSelected(1);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fires on every view teardown, including after a 0 or 1 selection.
        if (listener != null) {
            listener.onOptionSelected(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Anchors the dialog window to the bottom of the screen and applies the BottomDialog
        // animation style on each start.
        mWindow.setGravity(Gravity.BOTTOM);
        mWindow.setWindowAnimations(R.style.BottomDialog);
    }

    public void setListener(PickerListener listener) {
        this.listener = listener;
    }

    public interface PickerListener {
        void onOptionSelected(int option);
    }

}
