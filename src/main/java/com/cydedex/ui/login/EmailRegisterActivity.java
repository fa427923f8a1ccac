/*
 * Starts email registration. The user enters an email, a password and a repeat of the password,
 * and submitting asks the server to send a verification code. One watcher on all three fields
 * shows or hides the password-format and mismatch messages and disables or re-checks the submit
 * button. When the send succeeds with a non-empty verify id, the entered data is packed into
 * RegisterAccountData and StandardActivity is opened to host RegisterVerificationFragment. The
 * screen registers for the event bus and closes with RESULT_OK when an event with what equal to
 * 321 arrives.
 */
package com.cydedex.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydedex.R;
import com.cydedex.data.RegisterAccountData;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.library.ui.BaseAppCompatActivity.TransitionMode;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.activity.StandardActivity;
import com.cydedex.ui.login.register.RegisterVerificationFragment;

public class EmailRegisterActivity extends SwipeBackActivity implements View.OnClickListener {
    protected InputEditTextView emailInput;
    protected InputEditTextView passwordInput;
    protected InputEditTextView repasswordInput;
    protected TextView privacyPolicyText;
    private TextView passwordErrorText;
    private TextView repasswordErrorText;
    protected LoadingBtn submitButton;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the two password fields are examined, even when the email changed. The button
            // can only be enabled through updateSubmitState, when the repeat matches a valid
            // password.
            String str = passwordInput.getEditText().getText().toString();
            Logger.debug("str---:"+str.length());
            String strNew = "";
            // An empty password disables the button without showing the format message.
            if (!TextUtils.isEmpty(str)) {
                if (CommonUtils.isValidPassword(str)) {
                    passwordErrorText.setVisibility(View.GONE);
                } else {
                    passwordErrorText.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                }
            } else {
                submitButton.setEnabled(false);
            }
            strNew = repasswordInput.getEditText().getText().toString();
            // The repeat is compared only when it is non-empty and the password is valid. A match
            // hides the mismatch message and defers to updateSubmitState, which also requires a
            // non-blank email.
            if (!TextUtils.isEmpty(strNew) && CommonUtils.isValidPassword(str)) {
                if (strNew.equals(str)) {
                    repasswordErrorText.setVisibility(View.GONE);
                    updateSubmitState();
                } else {
                    repasswordErrorText.setVisibility(View.VISIBLE);
                    submitButton.setEnabled(false);
                }
            }
        }
    };

    private void bindViews() {
        emailInput = (InputEditTextView) findViewById(R.id.register_edit_email);
        emailInput.addTextChangedListener(textWatcher);
        passwordInput = (InputEditTextView) findViewById(R.id.register_edit_password);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.addTextChangedListener(textWatcher);
        repasswordInput = (InputEditTextView) findViewById(R.id.register_edit_repassword);
        repasswordInput.setTypeface(Typeface.SANS_SERIF);
        repasswordInput.addTextChangedListener(textWatcher);
        passwordErrorText = (TextView) findViewById(R.id.txt_pwd_wrong);
        repasswordErrorText = (TextView) findViewById(R.id.txt_repwd_wrong);
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        submitButton = (LoadingBtn) findViewById(R.id.register_submit);
        // Starts disabled; only the watcher path through updateSubmitState can enable it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
    }

    private boolean isTextNotEmpty(EditText editText) {
        String str = editText.getText().toString().trim();
        return !TextUtils.isEmpty(str);
    }

    private void openVerifyFragment(String verifyId) {
        RegisterAccountData account = new RegisterAccountData();
        account.login_type = 1;
        // The trimmed email and password are copied into the account data along with verifyId, and
        // the id is also sent as a separate extra.
        account.email = emailInput.getText().toString().trim();
        account.password = passwordInput.getText().toString().trim();
        account.verify_id = verifyId;
        // 打开验证码注册的fragment
        Intent intent = new Intent(this, StandardActivity.class);
        intent.putExtra("register_account_data", account);
        intent.putExtra("register_verify_id", verifyId);
        intent.putExtra("extra_fragment", RegisterVerificationFragment.class);
        startActivity(intent);
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returning true registers this screen for event bus delivery, which onEventComming
        // depends on.
        return true;
    }

    public void submitRegister() {

        // Compares the untrimmed texts exactly, so a trailing space in only one field counts as a
        // mismatch here. The account data later stores the trimmed password.
        if (!passwordInput.getText().toString()
            .contentEquals(repasswordInput.getText().toString())) {
            Toast.makeText(this, R.string.txt_more_modify_pwd_confirm_pwd_not_match,
                Toast.LENGTH_SHORT).show();
            return;
        }

        submitButton.startLoading();
        AccountApi.sendVerifyCode(emailInput.getEditText().getText().toString().trim(), new AccountApi.VerifyIdCallback() {
            @Override
            public void onResult(int result, String verifyId) {
                // Loading stops as soon as the callback runs, whatever the result.
                submitButton.stopLoading();
                if (ResultCodes.isSuccess(result)) {
                    // A success with an empty verify id only stops loading and opens nothing.
                    if (!TextUtils.isEmpty(verifyId)) {
                        openVerifyFragment(verifyId);
                    }
                } else {
                    showToast(ResultCodes.getErrorMessage(result)); // 注册账户错误
                }
            }
        });
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return TransitionMode.FADE;
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.login_activity_register_email);
        setTitle(R.string.title_start_register);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_submit:
                submitRegister();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onEventComming(EventMessage event) {
        // The base class handles the event first; any value other than 321 is then ignored here.
        super.onEventComming(event);
        switch (event.what) {
            case 321:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    /**
     * Checks only that all three fields are non-blank; the watcher applies the format and match
     * rules before calling this.
     */
    public boolean updateSubmitState() {
        boolean isEmailEmpty = !isTextNotEmpty(emailInput.getEditText());
        boolean isPasswordEmpty = !isTextNotEmpty(passwordInput.getEditText());
        boolean isRepasswordEmpty = !isTextNotEmpty(repasswordInput.getEditText());
        if (isEmailEmpty || isPasswordEmpty || isRepasswordEmpty) {
            submitButton.setEnabled(false);
            return false;
        }
        submitButton.setEnabled(true);
        return true;
    }
}
