/*
 * Turns the shared phone sign-up screen into a phone registration form. It hides the password and
 * forgot-password views, enables the buttons based on the entered text, and requests a
 * verification code whose verify_id it keeps. On submit, a boolean resource picks one of two
 * flows. The newer flow checks the number and then hands a RegisterAccountData to a fragment
 * hosted in StandardActivity. The older flow registers directly with the code and goes to the main
 * screen. Event 321 from the event bus closes the screen with RESULT_OK.
 */
package com.cydedex.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cydedex.R;
import com.cydedex.data.RegisterAccountData;
import com.cydedex.api.AccountApi;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseAppCompatActivity;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.login.register.RegisterBaseInfoFragment;

import org.json.JSONObject;

/**
 * Registers an account by phone number.
 */
public class PhoneRegisterActivity extends PhoneSignupLoginActivity {
    /**
     * Stays "" until a code request succeeds. If a later response lacks the field, the parse
     * exception is swallowed and the previous id is kept. The value is forwarded in
     * goToRegisterInfo.
     */
    String verify_id = "";

    /**
     * Returning true binds this screen to the event bus, which is what lets onEventComming receive
     * event 321.
     */
    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return BaseAppCompatActivity.TransitionMode.FADE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_start_register);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        hideView(passwordEdit);
        hideView(forgetPwdText);
    }

    @Override
    protected void readInputFields() {
        super.readInputFields();
        // The button rules are as follows. Both buttons are off while the phone or password text
        // is empty. Otherwise send-code is on only while no countdown runs, and submit is on only
        // once a code is entered. For example, with a phone and a password entered, an empty code
        // and a running timer, both buttons stay off.
        if (TextUtils.isEmpty(phoneText) || TextUtils.isEmpty(passwordText)) {
            verifyCodeButton.setEnabled(false);
            submitButton.setEnabled(false);
        } else {
            verifyCodeButton.setEnabled(!isTimerRunning());
            if (!TextUtils.isEmpty(verifyCodeText)) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSendCodeClick() {
        super.onSendCodeClick();
        // Concatenating with "" turns the country code into the string that sendVerifyCode takes.
        String phone = "" + selectedCountry.mCode;
        // Passes 1 as the third argument; the reset-password subclass passes 2 in the same
        // position.
        AccountApi.sendVerifyCode(phone, phoneText, 1, 10, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) {
                    try {
                        verify_id = json.getString("verify_id");
                    } catch (Exception e) {
                        // keep using the old verify_id if parse fails
                    }
                    // The countdown starts only on success, so after a failed request send-code
                    // stays available for a retry.
                    startCountdown();
                }
            }
        });
    }

    @Override
    protected void onSubmitClick() {
        // The boolean resource picks the flow: the status-checking flow with a details step, or
        // the older one-step registration with a verification code.
        if (ToastUtil.getBoolean(R.bool.is_use_new_register_page)) {
            submitButton.startLoading();
            AccountApi.registerByPhone(selectedCountry.mCode, phoneText, new AccountApi.RegisterCallback() {
                @Override
                public void onResult(int result, int status) {
                    submitButton.stopLoading();
                    if (ResultCodes.isSuccess(result)) {
                        // After a successful call, status 0 continues to the details step and
                        // status 1 reports the account as already used. Any other status shows a
                        // generic failure.
                        if (status == 0) {
                            // The selected region is saved before leaving, so later screens can
                            // read the chosen country from key_country_id.
                            GlobalPrefs.putString("key_country_id", selectedCountry.mRegion);
                            goToRegisterInfo();
                        } else if (1 == status) {
                            showToast(getString(R.string.txt_start_register_the_account_has_been_used));
                        } else {
                            showToast(getString(R.string.tip_operation_failed));
                        }
                    } else {
                        showToast(ResultCodes.getErrorMessage(result));
                    }
                }
            });
        } else {
            submitButton.startLoading();
            // This flow registers in one call using the phone, password and code, then shows a
            // success toast and opens the main screen.
            AccountApi.registerWithVerifyCode(selectedCountry.mCode, phoneText, passwordText, verifyCodeText, true, new AccountApi.ResultCallback() {
                @Override
                public void onResult(int result, JSONObject json) {
                    submitButton.stopLoading();
                    if (ResultCodes.isSuccess(result)) {
                        GlobalPrefs.putString("key_country_id", selectedCountry.mRegion);
                        ToastUtil.showToast(R.string.tip_start_account_register_success);
                        navigateToMain();
                    } else {
                        showMessage(ResultCodes.getErrorMessage(result));
                    }

                }
            });
        }
    }

    /**
     * Packs everything entered so far, plus the verify_id from the last code request, with
     * login_type 2. StandardActivity receives the data and the fragment class to host as extras.
     */
    private void goToRegisterInfo() {
        RegisterAccountData registerInfo = new RegisterAccountData();
        registerInfo.login_type = 2;
        registerInfo.phone_region = selectedCountry.mCode;
        registerInfo.phone_number = phoneText;
        registerInfo.password = passwordText;
        registerInfo.verify_id = verify_id;
        registerInfo.verify_code = verifyCodeText;

        Intent intent = new Intent(PhoneRegisterActivity.this, StandardActivity.class);
        intent.putExtra("register_account_data", registerInfo);
        intent.putExtra("extra_fragment", RegisterBaseInfoFragment.class);
        startActivity(intent);
    }

    @Override
    protected void onEventComming(EventMessage event) {
        super.onEventComming(event);
        switch (event.what) {
            // Event 321 ends this screen with RESULT_OK. StartActivity finishes itself when a
            // child it started returns RESULT_OK.
            case 321:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
