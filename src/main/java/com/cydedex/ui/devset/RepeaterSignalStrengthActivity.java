/*
 * Shows and changes a repeater's signal-strength mode through three choices on a ThreeButtonsView.
 * The DeviceItem comes from the launching intent. Its cached signal_intensity is shown first, then
 * replaced by a fresh value from DeviceApi.getDeviceInfo while two pulsing wave images animate.
 * The device stores the mode as 1, 2 or 3, while the buttons and signalLevel use positions 0, 1
 * and 2; applySignalLevel and onClick translate between the two. A tap sends the new value with
 * DeviceApi.setDeviceParam and, on failure, puts the buttons back on the previous position.
 */
package com.cydedex.ui.devset;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.DeviceApi;
import com.cydedex.api.DeviceCallbacks;
import com.cydedex.data.device.DeviceItem;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.ThreeButtonsView;
import com.nine.nson.Nson;

import org.json.JSONObject;

public class RepeaterSignalStrengthActivity extends SwipeBackActivity implements ThreeButtonsView.OnButtonClickListener {

    private ThreeButtonsView buttonsView;
    private DeviceItem deviceItem;
    private ImageView waveView;
    private ImageView waveView2;
    private RelativeLayout container;
    private TextView detailText;
    private Dialog progressDialog;

    /**
     * Button position 0 to 2 now shown, not the device value 1 to 3; onClick passes it on as the
     * position to restore if a change fails.
     */
    private int signalLevel = 0;
    private int savedLevel = 0;

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_repeater_signal_strength_setting);
        mImmersionBar.statusBarColor(R.color.transparent).init();

        final Intent intent = getIntent();
        if (intent != null) {
            deviceItem = (DeviceItem) intent.getSerializableExtra("device_item");
        } else {
            finish();
        }

        initViews();
        setupButtons();
        loadDeviceStatus();
    }

    private void initViews() {
        setTitle(R.string.title_repeater_signal_strength);

        buttonsView = (ThreeButtonsView) findViewById(R.id.stbv);
        waveView = (ImageView) findViewById(R.id.iv_repeater_signal_strength_wave);
        waveView2 = (ImageView) findViewById(R.id.iv_repeater_signal_strength_wave2);
        detailText = (TextView) findViewById(R.id.tv_repeater_signal_strength_detail);
        container = (RelativeLayout) findViewById(R.id.rl_container);
    }

    private void setupButtons() {
        buttonsView.setOnButtonClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both wave animations, which otherwise repeat without end.
        stopWaveAnimations();
    }

    /**
     * Both waves use the same 1000 ms cycle, and the second one begins 500 ms after the first, so
     * the two rings start out of step.
     */
    private void startWaveAnimations() {
        waveView.startAnimation(createWaveAnimationSet());
        waveView2.startAnimation(createDelayedWaveAnimationSet());
        createDelayedWaveAnimationSet();
    }

    private AnimationSet createDelayedWaveAnimationSet() {
        // Grows from 1x to 2.5x about its own centre while fading from opaque to transparent over
        // 1000 ms, repeating without end (-1 is Animation.INFINITE), after a 500 ms start offset.
        // Passing false to AnimationSet lets each child keep its own interpolator, and repeat and
        // offset settings are set on the children.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatCount(-1);
        alphaAnimation.setDuration(1000);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setStartOffset(500);
        alphaAnimation.setStartOffset(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }

    private AnimationSet createWaveAnimationSet() {
        // Same ring as the delayed set but with no start offset, so it begins at once.
        Animation scaleAnimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setRepeatCount(-1);
        scaleAnimation.setRepeatCount(-1);
        alphaAnimation.setDuration(1000);
        scaleAnimation.setDuration(1000);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        return animationSet;
    }

    private void stopWaveAnimations() {
        waveView.clearAnimation();
        waveView2.clearAnimation();
    }

    /**
     * The cached value is applied before the request so the screen shows a mode while it runs, and
     * the fetched value then overwrites it. The animations start immediately rather than after the
     * reply.
     */
    private void loadDeviceStatus() {
        applySignalLevel(deviceItem.signal_intensity);

        progressDialog = DialogUtil.showLoadingDialog(this);
        DeviceApi.getDeviceInfo(deviceItem.physical_id, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int resultCode, JSONObject data) {
                progressDialog.dismiss();
                if (ResultCodes.isSuccess(resultCode)) {
                    try {
                        // Only the first element of the data array is copied onto deviceItem. If
                        // parsing throws, the error is printed and applySignalLevel still runs
                        // with whatever signal_intensity deviceItem then holds.
                        JSONObject jsonObject = data.getJSONArray("data").getJSONObject(0);
                        Nson.fromJson(deviceItem, jsonObject);
                    } catch (Exception nsonException) {
                        nsonException.printStackTrace();
                    }
                    applySignalLevel(deviceItem.signal_intensity);
                } else {
                    ToastUtil.showToast(R.string.errcode_100100107);
                }
            }
        });
        startWaveAnimations();
    }

    @Override
    public void onClick(int position) {
        int levelItem = 0;
        if (position == 0) {
            levelItem = 1;
        } else if (position == 1) {
            levelItem = 2;
        } else if (position == 2) {
            levelItem = 3;
        }
        progressDialog = DialogUtil.showLoadingDialog(this);
        setSignalLevel(position, signalLevel, levelItem);
    }

    /**
     * The first parameter is not read. levelItem is the button position to restore on failure, and
     * position2 is the device value sent. Tapping position 2 while at position 0 sends 3: success
     * shows position 2, failure shows position 0 again with an error toast.
     */
    public void setSignalLevel(int position, final int levelItem, final int position2) {
        final int savedPosition = levelItem;
        DeviceApi.setDeviceParam(deviceItem, "signal_intensity", position2, new DeviceCallbacks.ResultListener() {
            @Override
            public void onResult(int resultCode) {
                // Closes the dialog opened in onClick and clears the reference, so a later call
                // does nothing.
                dismissProgress();
                if (ResultCodes.isSuccess(resultCode)) {
                    if (position2 == 1) {
                        updateSignalView(0);
                    } else if (position2 == 2) {
                        updateSignalView(1);
                    } else if (position2 == 3) {
                        updateSignalView(2);
                    }
                    ToastUtil.showToast(R.string.errcode_100100074);
                } else {
                    updateSignalView(savedPosition);
                    ToastUtil.showToast(R.string.errcode_100100107);
                }
            }
        });
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Takes a button position, not a device value: 0 is the green eco mode, 1 blue balance, 2
     * purple strong. Any other number still moves the buttons and sets signalLevel, but leaves the
     * colour and text unchanged.
     */
    public void updateSignalView(int levelItem) {
        buttonsView.setPosition(levelItem);
        signalLevel = levelItem;
        savedLevel = levelItem;

        switch (signalLevel) {
            case 0:
                container.setBackgroundColor(getResources().getColor(R.color.green_deep)); //green_deep
                detailText.setText(R.string.txt_repeater_signal_strength_eco_detail);
                break;
            case 1:
                container.setBackgroundColor(getResources().getColor(R.color.blue));
                detailText.setText(R.string.txt_repeater_signal_strength_balance_detail);
                break;
            case 2:
                container.setBackgroundColor(getResources().getColor(R.color.purple));
                detailText.setText(R.string.txt_repeater_signal_strength_strong_detail);
                break;
        }
        buttonsView.invalidate();
    }

    /**
     * Converts a device value to a button position, so signal_intensity 2 shows position 1 in
     * blue. Values outside 1 to 3, such as 0, change nothing on screen.
     */
    private void applySignalLevel(int levelItem) {
        switch (levelItem) {
            case 1: {
                updateSignalView(0);
                break;
            }
            case 2: {
                updateSignalView(1);
                break;
            }
            case 3: {
                updateSignalView(2);
                break;
            }
        }
    }
}
