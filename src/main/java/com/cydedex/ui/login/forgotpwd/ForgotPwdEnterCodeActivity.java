/*
 * Second step of the email password reset: it receives the email and a server token through
 * launch, then collects a verification code and a new password. A 60-second CountDownTimer starts
 * as the views are bound and keeps the resend button disabled until it finishes. Resending the
 * code stores the token returned by the server, which submitNewPassword then sends to
 * AccountApi.resetPassword together with the email, code and password. A successful reset moves on
 * to EmailLoginActivity, and a failure shows the server's error message.
 */
package com.cydedex.ui.login.forgotpwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.login.EmailLoginActivity;

public class ForgotPwdEnterCodeActivity extends SwipeBackActivity implements View.OnClickListener {

    private InputEditTextView codeInput;
    private InputEditTextView newPasswordInput;
    private TextView messageText;
    private TextView tipsText;
    private LoadingBtn submitButton;
    private TextView sendCodeButton;
    /**
     * The timer is started once in bindViews, restarted after each successful resend and cancelled
     * in onDestroy.
     */
    private CountDownTimer resendTimer;
    private String email;
    private String token;

    /**
     * Only the password field has a watcher, so typing in the code field does not refresh the
     * submit button. When the password is invalid the message is shown and the button keeps its
     * last state.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!CommonUtils.isValidPassword(newPasswordInput.getEditText().getText().toString())){
                messageText.setVisibility(View.VISIBLE);
            }else {
                updateSubmitState();
                messageText.setVisibility(View.GONE);
            }
        }
    };

    private void bindViews() {
        tipsText = (TextView) findViewById(R.id.tv_forget_tips);

        // Uses email, so initViewsAndEvents must read the intent extras before calling bindViews.
        tipsText.setText(getString(R.string.txt_start_login_forget_tips_2, email));

        messageText = (TextView) findViewById(R.id.tv_msg);
        sendCodeButton = (TextView) findViewById(R.id.tv_sendcode);
        sendCodeButton.setOnClickListener(this);
        sendCodeButton.setEnabled(false);

        codeInput = (InputEditTextView) findViewById(R.id.iet_forget_code);
        newPasswordInput = (InputEditTextView) findViewById(R.id.iet_forget_new_pwd);
        newPasswordInput.addTextChangedListener(passwordWatcher);

        newPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On Done, the keyboard is hidden and the password is submitted only if the button
                // state check passes; returning false leaves the IME action to its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager.isActive())
                        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);

                    if (updateSubmitState()) {
                        submitNewPassword();
                        return true;
                    }
                }
                return false;
            }
        });

        submitButton = (LoadingBtn) findViewById(R.id.forget_sumbit);
        submitButton.setOnClickListener(this);

        updateSubmitState();

        // 60,000 ms with 1,000 ms ticks; the label uses whole seconds rounded down, so 44,999 ms
        // left shows "(44s)". onFinish is the only place here that re-enables the resend button
        // apart from a failed resend.
        resendTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String prefix = getString(R.string.txt_edit_verification_resend);
                String string = prefix + "(" + millisUntilFinished / 1000 + "s)";
                sendCodeButton.setText(string);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setText(getString(R.string.txt_edit_verification_resend));
                sendCodeButton.setEnabled(true);
            }
        }.start();
    }

    private boolean isFieldEmpty(EditText EditText) {
        return TextUtils.isEmpty(EditText.getText().toString().trim());
    }

    /**
     * Counts the trimmed text, so 8 to 15 characters pass and "1234567" (7 characters) fails.
     */
    private boolean isPasswordLengthValid(EditText pwdEdit) {
        String pwd = pwdEdit.getText().toString().trim();
        return pwd.length() >= 8 && pwd.length() <= 15;
    }

    private void sendVerificationCode() {
        // With an empty email nothing is sent, and the resend button, already disabled by onClick,
        // stays disabled.
        if (TextUtils.isEmpty(email))
            return;
        AccountApi.sendResetCode(email, new AccountApi.SendCodeCallback() {
            @Override
            public void onResult(int code, String token) {
                submitButton.stopLoading();
                if (ResultCodes.isSuccess(code)) {
                    // The new token replaces the one from the intent, so a later reset request
                    // uses the token from the most recent code.
                    ForgotPwdEnterCodeActivity.this.token = token;
                    if (null != resendTimer)
                        resendTimer.start();
                } else {
                    sendCodeButton.setEnabled(true);
                    showToast(ResultCodes.getErrorMessage(code));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops pending ticks from writing to the resend button after the
        // activity is destroyed.
        if (null != resendTimer)
            resendTimer.cancel();
        super.onDestroy();
    }

    public static void launch(Context context, String email, String token) {
        Intent intent = new Intent(context, ForgotPwdEnterCodeActivity.class);
        intent.putExtra("extra_email", email);
        intent.putExtra("extra_token", token);
        context.startActivity(intent);
    }


    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.login_fragment_forgetpwd_enter_code);
        setTitle(R.string.title_start_forgetpwd);

        email = getIntent().getStringExtra("extra_email");
        token = getIntent().getStringExtra("extra_token");
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_sumbit:
                submitNewPassword();
                break;
            case R.id.tv_sendcode:
                sendCodeButton.setEnabled(false);
                sendVerificationCode();
                break;
        }
    }

    public boolean updateSubmitState() {
        tipsText.setVisibility(View.VISIBLE);
        // The first branch disables the button only when both fields are empty; in every other
        // case the password length alone decides.
        if (isFieldEmpty(codeInput.getEditText()) && isFieldEmpty(newPasswordInput.getEditText())) {
            submitButton.setEnabled(false);
            return false;
        } else if (!isPasswordLengthValid(newPasswordInput.getEditText())) {
            submitButton.setEnabled(false);
            return false;
        } else {
            submitButton.setEnabled(true);
            return true;
        }
    }


    protected void submitNewPassword() {
        if (isFieldEmpty(codeInput.getEditText())) {
            showToast(getString(R.string.txt_verification_code_not_null));
            return;
        }
        if (!CommonUtils.isValidPassword(newPasswordInput.getEditText().getText().toString())){
            showToast(getString(R.string.txt_account_error_psd));
            return;
        }

        // The checks above trim the text, but the request sends the code and password exactly as
        // typed.
        String code = codeInput.getText().toString();
        String pwd = newPasswordInput.getText().toString();
        // resetPassword returns whether the request was started; the button shows loading only
        // then, and the callback stops it whatever the outcome.
        if (AccountApi.resetPassword(email, code, token, pwd, new AccountApi.ResetPasswordCallback() {
            @Override
            public void onResult(int code) {
                submitButton.stopLoading();
                if (ResultCodes.isSuccess(code))
                    readyGoThenKill(EmailLoginActivity.class);
                else
                    showToast(ResultCodes.getErrorMessage(code));
            }
        })) {
            submitButton.startLoading();
        }
    }

}
