/*
 * Runs a buzzer test screen for one access item of a device. A button drives a three-state machine
 * (inactive, activating, activated) through confirm dialogs and commands sent by
 * DeviceAccSetEngine. The engine's onAccSetResult callback moves the state forward and restyles
 * the button. Once the buzzer is activated, a CountdownTimer calls toggleBuzzer again after five
 * seconds, which sends the stop command automatically. Other rows open the trigger-device and
 * duration screens; the duration screen posts event 10 back here, which updates the shown duration
 * and accessItem.buzzer_last. Leaving while not inactive sends command 5 first, either from the
 * back-press dialog or from onDestroy.
 */
package com.cydedex.ui.devset.buzzer2;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydedex.R;
import com.cydedex.data.device.AccessItem;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.engine.DeviceAccSetEngine;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.library.event.EventMessage;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.support.widget.itemview.TextTextItemView;

/**
 * Listens both to clicks on its own views and to engine results. onAccSetResult is where the
 * activating and activated states are resolved after a command.
 */
public class BuzzerTestFragment extends BaseFragment implements View.OnClickListener, DeviceAccSetEngine.AccSetListener {

    /**
     * Both items are read from the arguments in onCreate. accessItem.buzzer_last is updated in
     * place by onMessage, so later reads here see the saved duration.
     */
    private DeviceItem deviceItem;
    private AccessItem accessItem;
    private TextTextItemView triggerDeviceItem, buzzingLastForItem;
    private LoadingBtn testBuzzerButton;
    private ProgressDialog progressDialog;
    private View rootView;
    /**
     * Created per fragment with the device's physical id. It is released and set to null in
     * onDestroy, so no command can go through it after that.
     */
    private DeviceAccSetEngine accSetEngine;

    /**
     * State flow: INACTIVATE goes to ACTIVATING when the user confirms activation. ACTIVATING goes
     * to ACTIVATED on a successful action 26 result. ACTIVATED goes back to INACTIVATE on the next
     * successful action 26 result, and any failed action 26 result also resets to INACTIVATE.
     */
    private static final int BUZZER_INACTIVATE = 0;
    private static final int BUZZER_ACTIVATING = 1;
    private static final int BUZZER_ACTIVATED = 2;
    private int buzzerState = BUZZER_INACTIVATE;
    /**
     * Started only when the state enters ACTIVATED. It is stopped by a manual stop, by the exit
     * confirmation and by onDestroy.
     */
    private CountdownTimer timer;

    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // While inactive, back behaves normally. Otherwise the press is consumed by returning
        // true, and a confirmation dialog decides whether to stop the buzzer and leave.
        if(buzzerState == BuzzerTestFragment.BUZZER_INACTIVATE){
            return super.onBackPressed();
        }else{
            DialogUtil.showConfirmDialog(getContext(), R.string.confirm_to_exit, R.string.cancel, R.string.ok, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE){
                                // On confirmation this sends command 5, the same command the
                                // activated toggle sends. Resetting the state to INACTIVATE next
                                // keeps onDestroy from sending it a second time.
                                accSetEngine.sendCommand(5, accessItem.physical_id);
                                buzzerState = BuzzerTestFragment.BUZZER_INACTIVATE;
                                timer.stop();
                                // Pops this fragment if the parent manager has back-stack entries;
                                // otherwise it finishes the host activity.
                                if(getParentFragmentManager().getBackStackEntryCount() > 0){
                                    finish();
                                }else{
                                    activity.finish();
                                }

                            }
                        }
                    });
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both items must be present in the arguments, as newInstance puts them.
        // deviceItem.physical_id is dereferenced two lines later.
        deviceItem = (DeviceItem) serializeFromArguments("device_item");
        accessItem = (AccessItem) serializeFromArguments("access_item");
        accSetEngine = new DeviceAccSetEngine(deviceItem.physical_id);
        accSetEngine.setListener(this);
        timer = new CountdownTimer();
    }

    /**
     * The argument keys "device_item" and "access_item" must match the keys read in onCreate.
     */
    public static BuzzerTestFragment newInstance(DeviceItem deviceItem, AccessItem accessItem) {
        BuzzerTestFragment fragment = new BuzzerTestFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("device_item", deviceItem);
        bundle.putSerializable("access_item", accessItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_sound_light_alarm, null);
        return rootView;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected boolean isTitleBarHidden() {
        return false;
    }

    @Override
    protected void initViews() {
        testBuzzerButton = (LoadingBtn) findViewById(R.id.ctv_test_buzzer);
        triggerDeviceItem = (TextTextItemView) findViewById(R.id.ittav_trigger_device);
        buzzingLastForItem = (TextTextItemView) findViewById(R.id.ittv_buzzing_last_for);
        triggerDeviceItem.setOnClickListener(this);
        buzzingLastForItem.setOnClickListener(this);
        testBuzzerButton.setOnClickListener(this);

        // Formats the stored duration into the label string. Appending "" turns the int into a
        // String, e.g. 30 becomes "30".
        buzzingLastForItem.setValueText(getResources().getString(R.string.txt_settting_buzzing_last_for_default_time, accessItem.buzzer_last + ""));

        // The doorbell test sends command 4 directly, with no confirmation and no state change.
        Button testDoorbellBtn = (Button) findViewById(R.id.btn_test_doorbell);
        testDoorbellBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accSetEngine.sendCommand(4, accessItem.physical_id);
            }
        });
    }

    /**
     * A non-cancellable progress dialog covers the screen while the state is ACTIVATING.
     * onAccSetResult dismisses it when the action 26 result arrives.
     */
    private void showActivatingDialog() {
        progressDialog = new ProgressDialog(this.getContext());
        progressDialog.setMessage(getResources().getString(R.string.buzzer_activating));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Called from the test button and from the timer. From INACTIVATE it asks for confirmation,
     * then moves to ACTIVATING, shows the progress dialog and sends command 3.
     */
    private void toggleBuzzer() {
        switch (buzzerState) {
            case BuzzerTestFragment.BUZZER_INACTIVATE:
                DialogUtil.showConfirmDialog(getContext(), R.string.sound_light_dialog_activate_buzzer, R.string.cancel, R.string.ok, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            buzzerState = BuzzerTestFragment.BUZZER_ACTIVATING;
                            showActivatingDialog();
                            accSetEngine.sendCommand(3, accessItem.physical_id);

                        }
                    }
                });

                break;
            // From ACTIVATED it stops the timer and sends command 5 but leaves the state
            // unchanged. The state drops to INACTIVATE only when the engine reports success.
            case BuzzerTestFragment.BUZZER_ACTIVATED:
                timer.stop();
                accSetEngine.sendCommand(5, accessItem.physical_id);
                break;
            // ACTIVATING ignores the call, so repeated taps while waiting for the engine send
            // nothing.
            case BuzzerTestFragment.BUZZER_ACTIVATING:
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ittav_trigger_device:
                // Both child screens receive the same device and access item objects held here.
                startFragment(TriggerDeviceFragment.newInstance(deviceItem, accessItem));
                break;
            case R.id.ctv_test_buzzer:
                toggleBuzzer();
                break;
            case R.id.ittv_buzzing_last_for:
                startFragment(BuzzerTimeFragment.newInstance(deviceItem, accessItem));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMessage(EventMessage eventMessage) {
        super.onMessage(eventMessage);
        // Event 10 carries the chosen duration as a String, posted by BuzzerTimeFragment after a
        // successful save. It is shown in the label and parsed into buzzer_last, e.g. "40" becomes
        // 40.
        switch (eventMessage.what) {
            case 10:
                buzzingLastForItem.setValueText(getResources().getString(R.string.txt_settting_buzzing_last_for_default_time, (String) eventMessage.obj));
                accessItem.buzzer_last = Integer.valueOf((String) eventMessage.obj);
                ToastUtil.showToast(R.string.errcode_100100074);
                break;
        }
    }

    @Override
    public void onAccSetResult(final int action, final boolean success, String msg) {
        // Only action 26 is handled; results for any other action are ignored here.
        if(action == 26){
            if (success) {
                // Success while ACTIVATING means activation finished. The button switches to the
                // stop label and orange style, the dialog closes, and a 5 × 1000 = 5000 ms timer
                // calls toggleBuzzer, which in ACTIVATED sends command 5.
                if(buzzerState == BUZZER_ACTIVATING){
                    buzzerState = BUZZER_ACTIVATED;
                    testBuzzerButton.setText(R.string.sound_light_stop_buzzer);
                    testBuzzerButton.setBackground(getResources().getDrawable(R.drawable.item_click_selector_orange_gray_with_radius));
                    progressDialog.dismiss();
                    timer.start(new CountdownTimer.TimerListener() {
                        @Override
                        public void onTimer(int nSendId) {
                            toggleBuzzer();
                        }
                    }, 5 * 1000L);
                }else if (buzzerState == BUZZER_ACTIVATED){
                    buzzerState = BUZZER_INACTIVATE;
                    testBuzzerButton.setText(R.string.sound_light_activate_buzzer);
                    testBuzzerButton.setBackground(getResources().getDrawable(R.drawable.item_click_selector_accent_gray_with_radius));
                }


            } else {
                // Any failure resets the state to INACTIVATE and restores the activate button,
                // whichever state it came from.
                buzzerState = BUZZER_INACTIVATE;
                testBuzzerButton.setText(R.string.sound_light_activate_buzzer);
                testBuzzerButton.setBackground(getResources().getDrawable(R.drawable.item_click_selector_accent_gray_with_radius));
                progressDialog.dismiss();
                ToastUtil.showToast(R.string.errcode_100100107);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Sends command 5 when the state is ACTIVATING or ACTIVATED, before the engine is
        // released. The engine and timer are set to null afterwards.
        if (buzzerState != BUZZER_INACTIVATE) {
            accSetEngine.sendCommand(5, accessItem.physical_id);
        }
        accSetEngine.release();
        accSetEngine = null;
        timer.stop();
        timer = null;
        super.onDestroy();
    }
}
