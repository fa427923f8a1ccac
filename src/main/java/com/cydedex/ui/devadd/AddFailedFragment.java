/*
 * Shows the screen after an add attempt fails, choosing its content from the AddDeviceStatus
 * passed to newInstance. initViews sets the title from the status kind and wires both buttons to
 * one listener. initData then shows either the failure panel or the empty panel, and for accessory
 * adds it rewrites the empty-panel hint by error code. Cancel finishes the activity. Retry either
 * goes back to device settings or restarts at the add menu.
 */
package com.cydedex.ui.devadd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.support.util.Logger;

@SuppressLint("ValidFragment")
public class AddFailedFragment extends AddDeviceFragment2 {

    protected View failedContent;
    protected View emptyContent;
    protected TextView cancelButton;
    protected TextView retryButton;

    /**
     * The status is stored as a Serializable argument, so it is kept if Android re-creates the
     * fragment.
     */
    public static AddFailedFragment newInstance(AddDeviceStatus status) {
        Logger.trace();
        AddFailedFragment fragment = new AddFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("status_info", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViews() {
        // The checks run in order: wireless first, then smart kit. Any other status gets the
        // accessory title.
        if (returnStatus.isWireless())
            setTitle(R.string.title_adddev_add_wireless);
        else if (returnStatus.isSmartKit())
            setTitle(R.string.title_adddev_add_smart_kit);
        else
            setTitle(R.string.title_adddev_add_accessory);

        failedContent = findViewById(R.id.ll_failed_content);
        emptyContent = findViewById(R.id.ll_empty_content);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        retryButton = (TextView) findViewById(R.id.btn_retry);

        cancelButton.setOnClickListener(actionListener);
        retryButton.setOnClickListener(actionListener);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only errorCode 1 shows the failure panel. Every other code, including 0, shows the empty
        // panel.
        if (returnStatus.errorCode == 1) {
            failedContent.setVisibility(View.VISIBLE);
            emptyContent.setVisibility(View.GONE);

        } else {
            failedContent.setVisibility(View.GONE);
            emptyContent.setVisibility(View.VISIBLE);
        }

        if (returnStatus.isAccessory()) {
            TextView emptyTip1 = (TextView) emptyContent.findViewById(R.id.tv_empty_tip_1);
            TextView emptyTip2 = (TextView) emptyContent.findViewById(R.id.tv_empty_tip_2);

            // INVISIBLE hides the second hint but keeps its space in the layout.
            emptyTip2.setVisibility(View.INVISIBLE);

            // Code 2 leaves a single button labelled OK that still runs the retry branch. Code 3
            // only changes the text. Other codes keep the layout's default hint.
            if (returnStatus.errorCode == 2) {
                emptyTip1.setText(R.string.txt_adddev_failed_no_avail_dev);
                cancelButton.setVisibility(View.GONE);
                retryButton.setText(R.string.ok);

            } else if (returnStatus.errorCode == 3) {
                emptyTip1.setText(R.string.txt_adddev_failed_no_accessory);
            }
        }
    }

    final View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    finishActivity();
                    break;
                case R.id.btn_retry:
                    // Goes back to device settings only for accessory adds started from there.
                    // Every other case starts over at the add menu.
                    if (returnStatus.isAccessory() && returnStatus.isOperationFromDevSet)
                        returnToDeviceSettings();
                    else
                        startFragment(new AddDeviceFragment(), true);
                    break;
            }
        }
    };


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_failed, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Back to the device settings that opened this add (they reload on the result). */
    private void returnToDeviceSettings() {
        setActivityResult(android.app.Activity.RESULT_CANCELED, null);
        finishActivity();
    }
}
