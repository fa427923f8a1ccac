/*
 * Reuses the phone registration screen to reset a password. It retitles the screen, shows the
 * country prefix in the phone field, hides the protocol text, relabels the password hint and
 * requests permission 8 if it is missing. Code requests pass 2 instead of 1 and read verify_id
 * from a nested "data" object into verifyId2. Submit checks the password locally, then calls
 * resetPassword with that id, and closes on success. Back also only closes.
 */
package com.cydedex.ui.login;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.PermissionUtil;
import com.cydedex.support.util.ToastUtil;

import org.json.JSONObject;

/**
 * Resets the account password by phone number.
 */

public class PhoneResetPwdActivity extends PhoneRegisterActivity {
    /**
     * Kept separate from the inherited verify_id because this flow reads the id from a different
     * place in the response; it stays "" until a response contains it.
     */
    private String verifyId2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_start_forgetpwd);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        phoneInput.setPreString("+" + selectedCountry.mCode + " ");
        countryInput.setText(selectedCountry.mCountry);
        countryInput.getEditText().setTextColor(getResources().getColor(R.color.text_color_black));
        hideView(protocolText);
        passwordInput.setHint(R.string.txt_editpwd_hint_new_pwd);

        if (!PermissionUtil.hasPermission(this, 8)) {
            PermissionUtil.requestPermission(PhoneResetPwdActivity.this, 8, 0);
        }
    }

    @Override
    protected void onSendCodeClick() {
        // The parent's onSendCodeClick is not called, so only the reset-password code request is
        // sent.
        String phone = "" + selectedCountry.mCode;
        AccountApi.sendVerifyCode(phone, phoneText, 2, 10, new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) {
                    // The countdown starts before parsing, so a response without data.verify_id
                    // still starts the timer, and verifyId2 keeps its previous value.
                    startCountdown();
                    JSONObject data;
                    try {
                        data = json.getJSONObject("data");
                        verifyId2 = data.getString("verify_id");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    protected void onSubmitClick() {
        // An invalid password is rejected with a toast before any request, so the submit button
        // never enters the loading state.
        String psd = passwordInput.getEditText().getText().toString();
        if (!CommonUtils.isValidPassword(psd)) {
            ToastUtil.showToast(R.string.txt_account_error_psd);
            return;
        }
        submitButton.startLoading();
        AccountApi.resetPassword(verifyId2, selectedCountry.mCode, phoneText, verifyCodeText,
            passwordText, 10, new AccountApi.ResetPasswordCallback() {
                @Override
                public void onResult(int result) {
                    submitButton.stopLoading();
                    if (ResultCodes.isSuccess(result)) {
                        ToastUtil.showToast(R.string.tip_start_reset_pwd_success);
                        goBack();
                    } else {
                        showMessage(ResultCodes.getErrorMessage(result));
                    }
                }
            });
    }

    private void goBack() {
        finish();
    }

    /**
     * Back simply closes the screen and skips the base class's back handling.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
