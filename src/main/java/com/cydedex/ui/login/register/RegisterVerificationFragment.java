/*
 * Lets the user enter the emailed verification code and confirms it with the server before moving
 * on to RegisterBaseInfoFragment. Submitting sends the code with verifyId, taken from the
 * arguments or replaced by a successful resend; on success the code is stored in the shared
 * accountData, which is forwarded. A 60-second countdown starts when the views are set up and
 * restarts on each resend, re-enabling the resend button when it finishes.
 */
package com.cydedex.ui.login.register;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;

/**
 * 注册-->流程--> 邮箱验证码接收
 */

public class RegisterVerificationFragment extends RegisterBaseFragment implements View.OnClickListener {
    private InputEditTextView verifyCodeInput;
    private Button resendButton;
    private LoadingBtn submitButton;
    private CountDownTimer resendTimer;

    private TextWatcher verifyCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables submit once the trimmed code is non-empty; this is the only place that
            // re-enables it, so after a resend it stays disabled until the code text changes
            // again.
            String code = verifyCodeInput.getEditText().getText().toString().trim();
            if (!TextUtils.isEmpty(code)) {
                submitButton.setEnabled(true);
            }
        }
    };

    private void submitVerifyCode(String verifyId, final String verifyCode) {
        // Both the verification id and the code must be non-empty, otherwise a toast is shown and
        // no request is made.
        if (TextUtils.isEmpty(verifyId) || TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast("param cannot be empty");
            return;
        }
        AccountApi.checkVerifyCode(verifyId, verifyCode, new AccountApi.ResetPasswordCallback() {
            @Override
            public void onResult(int result) {
                if (ResultCodes.isSuccess(result)) {
                    Logger.info("result:" + result);
                    // The accepted code is stored on accountData before it is forwarded; any other
                    // result shows the mapped error message instead.
                    accountData.verify_code = verifyCode;
                    navigateToNext();
                } else {
                    showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    private void navigateToNext() {
        Logger.debug("dev", ":" + accountData.login_type);
        Logger.debug("dev", ":" + accountData.email);
        Bundle bundle = new Bundle();
        // Only accountData is forwarded; verifyId is not put in the bundle.
        bundle.putSerializable("register_account_data", accountData);
        startFragment(RegisterBaseInfoFragment.class, bundle);
    }

    private void findViews() {
        resendButton = (Button) findViewById(R.id.bt_resend);
        resendButton.setOnClickListener(this);
        verifyCodeInput = (InputEditTextView) findViewById(R.id.it_verify_code);
        verifyCodeInput.setTypeface(Typeface.SANS_SERIF);
        verifyCodeInput.addTextChangedListener(verifyCodeWatcher);

        submitButton = (LoadingBtn) findViewById(R.id.verify_submit);
        submitButton.setOnClickListener(this);
        submitButton.setEnabled(false);
        // 60000 ms in total with a 1000 ms tick: the button reads the resend text followed by the
        // remaining whole seconds, so 59500 ms left shows (59s), and onFinish restores the plain
        // text and enables the button.
        resendTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onFinish() {
                resendButton.setText(R.string.txt_edit_verification_resend);
                resendButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText(getString(R.string.txt_edit_verification_resend) + "(" + millisUntilFinished / 1000 + "s)");
            }
        };
        resendTimer.start();
    }

    private void resendVerifyCode() {
        String str = accountData.email;
        AccountApi.sendVerifyCode(str, new AccountApi.VerifyIdCallback() {
            @Override
            public void onResult(int result, String verify_id) {
                if (ResultCodes.isSuccess(result)) {
                    Logger.info("verify_id:" + verify_id);
                    // A successful resend replaces verifyId, so the next submit is checked against
                    // the id of the newest code.
                    verifyId = verify_id;
                } else {
                    showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_start_register);
        findViews();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_register_verification, null);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_resend:
                // Both buttons are disabled while a new code is requested; the countdown restarted
                // below re-enables resend when it ends, and submit waits for the next text change.
                resendButton.setEnabled(false);
                submitButton.setEnabled(false);
                //重新发送验证码
                resendVerifyCode();
                if (resendTimer != null) {
                    resendTimer.start();
                }
                break;
            case R.id.verify_submit: {
                // Submits the trimmed code together with the current verifyId.
                submitVerifyCode(verifyId, verifyCodeInput.getEditText().getText().toString().trim());
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resendTimer != null) {
            // Cancelling stops pending ticks from updating the button after the fragment is
            // destroyed.
            resendTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.trace();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.trace();
    }

}
