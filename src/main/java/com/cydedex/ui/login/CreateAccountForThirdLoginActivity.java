/*
 * Collects an email and password to create an account for a user who came through a third-party
 * login, then opens the main screen on success. Both inputs share one text watcher that re-checks
 * the submit button after each edit, so the button stays disabled until both fields hold non-blank
 * text. Clicking submit checks the format of the trimmed values. It then shows the button's
 * loading state while AccountApi.createAccount runs. The callback stops the loading state and
 * either navigates to the main screen or shows the error message for the result code.
 */
package com.cydedex.ui.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.SwipeBackActivity;
import com.cydedex.library.ui.BaseAppCompatActivity.TransitionMode;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.MainActivity;

public class CreateAccountForThirdLoginActivity extends SwipeBackActivity implements
    View.OnClickListener {
    private Toolbar toolbar;
    protected InputEditTextView emailInput;
    protected InputEditTextView passwordInput;
    protected TextView privacyPolicyText;
    protected LoadingBtn submitButton;
    /**
     * Holds the trimmed value read by submit() just before the request; it is overwritten on each
     * attempt and stays unset until the first submit.
     */
    private String email;
    private String password;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in either field, so the button's enabled state follows the
            // current contents of both inputs.
            updateSubmitEnabled();
        }
    };

    /**
     * Whitespace-only text counts as empty because the string is trimmed first, so "   " returns
     * false.
     */
    private boolean isTextNotEmpty(EditText editText) {
        String str = editText.getText().toString().trim();
        return !TextUtils.isEmpty(str);
    }

    private void goToMainAndFinish() {
        // RESULT_OK is set before handing off to MainActivity, so a caller that started this
        // screen for a result sees success.
        setResult(RESULT_OK);
        readyGoThenKill(MainActivity.class);
    }

    private void bindViews() {
        emailInput = (InputEditTextView) findViewById(R.id.register_edit_email);
        emailInput.addTextChangedListener(textWatcher);
        passwordInput = (InputEditTextView) findViewById(R.id.register_edit_password);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordInput.addTextChangedListener(textWatcher);
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        submitButton = (LoadingBtn) findViewById(R.id.register_submit);
        // Starts disabled because both fields are empty at this point; only the watcher enables it
        // later.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the toolbar finishes without setting a result.
                finish();
            }
        });
    }

    private void submit() {
        email = emailInput.getText().toString().trim();
        // The email is checked first; an invalid email returns here without checking the password
        // or starting any request.
        if (!CommonUtils.isValidEmail(email)) {
            showToast(getString(R.string.txt_start_account_error_email_addr));
            return;
        }
        password = passwordInput.getText().toString().trim();
        if (!CommonUtils.isValidPassword(password)) {
            showToast(getString(R.string.txt_account_error_psd)); // 密码不符合要求
            return;
        }

        // Loading starts only after both checks pass, and the callback stops it before either
        // branch, so a failed request leaves the button usable again.
        submitButton.startLoading();
        AccountApi.createAccount(email, password, new AccountApi.ResetPasswordCallback() {
            @Override
            public void onResult(int result) {
                submitButton.stopLoading();
                if (ResultCodes.isSuccess(result)) {
                    goToMainAndFinish();
                } else {
                    showToast(ResultCodes.getErrorMessage(result));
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
        setContentView(R.layout.activity_create_account_for_third_party_login);
        setTitle(R.string.txt_create_account);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_submit:
                submit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns whether both fields are non-blank and sets the button to match. It does not apply
     * the email or password format rules; submit checks those.
     */
    public boolean updateSubmitEnabled() {
        boolean isEmailEmpty = !isTextNotEmpty(emailInput.getEditText());
        boolean isPasswordEmpty = !isTextNotEmpty(passwordInput.getEditText());
        if (isEmailEmpty || isPasswordEmpty) {
            submitButton.setEnabled(false);
            return false;
        }
        submitButton.setEnabled(true);
        return true;
    }
}
