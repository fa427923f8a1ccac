/*
 * First step of the email password reset: it collects an email address and asks AccountApi to send
 * a reset code to it. A watcher keeps the Next button enabled only while the trimmed email text is
 * non-empty, and pressing Done on the keyboard acts like tapping Next once that check passes.
 * submitEmail then checks the email format before sending the request. On success it opens
 * ForgotPwdEnterCodeActivity with the email and the token the server returned, then closes itself;
 * on failure it shows the server's error message.
 */
package com.cydedex.ui.login.forgotpwd;

import android.content.Context;
import android.os.Bundle;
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

public class ForgotPwdEnterEmailActivity extends SwipeBackActivity implements View.OnClickListener {

    private InputEditTextView emailInput;
    private LoadingBtn nextButton;
    private TextView tipsText;

    private TextWatcher emailWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateNextButtonState();
        }
    };

    private boolean isFieldEmpty(EditText EditText) {
        return TextUtils.isEmpty(EditText.getText().toString().trim());
    }

    private void bindViews() {
        tipsText = (TextView) findViewById(R.id.tv_forget_tips);
        emailInput = (InputEditTextView) findViewById(R.id.itv_forget_username);
        emailInput.addTextChangedListener(emailWatcher);
        // The keyboard is hidden first, and the email is submitted only if the field is non-empty;
        // returning false lets the IME handle Done as usual.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager.isActive())
                        inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                    if (updateNextButtonState()) {
                        submitEmail();
                        return true;
                    }
                }
                return false;
            }
        });

        nextButton = (LoadingBtn) findViewById(R.id.forget_next);
        nextButton.setOnClickListener(this);
        // Run once at bind time so the button starts disabled while the field is empty.
        updateNextButtonState();
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.login_fragment_forgetpwd_enter_email);
        setTitle(R.string.title_start_forgetpwd);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_next:
                submitEmail();
                break;
        }
    }

    /**
     * Checks only that the field is non-empty and never checks the format, so a malformed address
     * still enables Next; submitEmail rejects it with a toast.
     */
    public boolean updateNextButtonState() {
        tipsText.setVisibility(View.VISIBLE);
        if (isFieldEmpty(emailInput.getEditText())) {
            nextButton.setEnabled(false);
            return false;
        }
        nextButton.setEnabled(true);
        return true;
    }

    protected void submitEmail() {
        if (isFieldEmpty(emailInput.getEditText())) {
            showToast(getString(R.string.txt_start_register_email_not_null));
            return;
        }
        if (!CommonUtils.isValidEmail(emailInput.getText().toString())){
            showToast(getString(R.string.txt_start_account_error_email_addr));
            return;
        }
        // sendResetCode returns whether the request went out, and loading starts only in that
        // case; the callback reads the email from the field again when launching the next step.
        if (AccountApi.sendResetCode(emailInput.getText().toString(), new AccountApi.SendCodeCallback() {
            @Override
            public void onResult(int code, String token) {
                nextButton.stopLoading();
                if (ResultCodes.isSuccess(code)) {
                    ForgotPwdEnterCodeActivity.launch(
                            ForgotPwdEnterEmailActivity.this,
                            emailInput.getText().toString(),
                            token);
                    finish();
                } else {
                    showToast(ResultCodes.getErrorMessage(code));
                }
            }
        }))
            nextButton.startLoading();
    }


}
