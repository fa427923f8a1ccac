/*
 * Reuses the phone sign-up/login base screen for phone login. It hides the verification-code
 * layout and the first password input, and shows the email-login link, the terms row and the
 * protocol text. The base readInputFields fills phoneText and secondPasswordText, and this class
 * enables the submit button from those two values. The keyboard's done key on passwordEdit and the
 * submit click both reach onSubmitClick. That method requires the terms box and then calls
 * AccountApi.loginWithPhone. It retries on a missing user profile with a two-retry budget, the
 * same as the email screen.
 */
package com.cydedex.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseAppCompatActivity.TransitionMode;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ToastUtil;

import org.json.JSONObject;

public class PhoneLoginActivity extends PhoneSignupLoginActivity implements
        TextView.OnEditorActionListener {
    /**
     * Counts the automatic retries left when login succeeds without user info; each branch that
     * ends an attempt resets it to 2.
     */
    private int retryCount = 2;
    private void showForceOfflineDialog() {
        AccountApi.handleForceOffline(this);
        // The positive button repeats the whole submit, including the terms check; any other
        // choice closes the screen.
        DialogUtil.showConfirmDialog(this, R.string.title_dlg_force_offline, R.string.cancel, R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    onSubmitClick();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        hideView(verifyCodeLayout);
        // protocolText is hidden here and made visible again below, so it ends up shown.
        hideView(protocolText);
        hideView(passwordInput);
        emailLoginText.setVisibility(View.VISIBLE);
        termLayout.setVisibility(View.VISIBLE);
        protocolText.setVisibility(View.VISIBLE);
        // The done action on this field is handled by onEditorAction, which may start the login.
        passwordEdit.getEditText().setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setOnEditorActionListener(this);
        submitButton.setText(R.string.title_start_login);
        // 判断是否已经同意过
        if (AlarmInfoStore.getBoolean("key_app_check_term", false)) {
            agreeCheckBox.setChecked(true);
        }
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 记录当前的状态，标识已经同意过了，以后再启动就不要再提示了
                    AlarmInfoStore.putBoolean("key_app_check_term", true);
                }
            }
        });
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    @Override
    protected void readInputFields() {
        super.readInputFields();
        // Runs after the base class has read the fields; the button is enabled only when both the
        // phone and the second password are non-empty.
        if (!TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(secondPasswordText)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    @Override
    protected void configureInputs() {
        super.configureInputs();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountApi.initAccount();
        setTitle(R.string.title_start_login);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // 点击键盘的完成键，触发登录；按其他键不触发。
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager manager = ((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            if (updateLoginButtonState()) {
                onSubmitClick();
                ret = true;
            }
        }
        return ret;
    }

    @Override
    protected void onSubmitClick() {
        // Checked before loading starts, so an unchecked box only shows a toast.
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.showToast("Please confirm the Terms of Service");
            return;
        }
        submitButton.startLoading();
        // The country code comes from the country currently selected in the base class.
        AccountApi.loginWithPhone(selectedCountry.mCode, phoneText, secondPasswordText, new AccountApi.ResultCallback() {
            @Override
            public void onResult(int result, JSONObject response) {
                if (ResultCodes.isSuccess(result)) {
                    // On success the retry budget is reset and loading stops before navigating,
                    // and login type 1 is stored afterwards.
                    if (AccountApi.getUserInfo() != null) {
                        retryCount = 2;
                        submitButton.stopLoading();
                        navigateToMain();
                        AlarmInfoStore.putInt("key_app_login_type", 1);
                    } else {
                        // user profile 获取失败时重试
                        if (retryCount-- > 0) {
                            // Trace from 2: two missing-profile results each resubmit. The third
                            // compares 0 > 0, gives up, shows the error and resets the count.
                            onSubmitClick();
                        } else {
                            retryCount = 2;
                            submitButton.stopLoading();
                            showToast(ResultCodes.getErrorMessage(-1));// 获取用户信息失败
                        }
                    }
                } else if (ResultCodes.isForceOffline(result)) {
                    // 强制下线
                    retryCount = 2;
                    submitButton.stopLoading();
                    showForceOfflineDialog();
                } else {
                    retryCount = 2;
                    submitButton.stopLoading();
                    // Ordinary failures use showMessage, while the case where retries run out uses
                    // showToast.
                    showMessage(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    /**
     * Calls the base readInputFields directly, not this class's override, then applies the same
     * non-empty rule. It returns the result so onEditorAction can decide whether to submit.
     */
    protected boolean updateLoginButtonState() {
        super.readInputFields();
        if (!TextUtils.isEmpty(phoneText) && !TextUtils.isEmpty(secondPasswordText)) {
            submitButton.setEnabled(true);
            return true;
        }
        submitButton.setEnabled(false);
        return false;
    }
}
