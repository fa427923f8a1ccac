/*
 * Signs a user in with email and password and then opens the main screen. Setup restores the saved
 * email and the stored terms-agreement flag. It also attaches a shared text watcher so the login
 * button is enabled only while both fields are non-blank. The login button and the keyboard's done
 * key both lead to doLogin. doLogin requires the terms box, rebuilds host lists from a bundled raw
 * JSON resource and calls AccountApi.login. If login succeeds but no user info is returned,
 * doLogin runs again, using retryCount as a budget that the failure branches reset to 2. A
 * force-offline result opens a dialog that can restart doLogin.
 */
package com.cydedex.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.AppActions;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.net.DeviceModelUtil;
import com.cydedex.net.ResultCodes;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.library.ui.BaseAppCompatActivity.TransitionMode;
import com.cydedex.manager.prefs.AlarmInfoStore;
import com.cydedex.support.util.DialogUtil;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.login.forgotpwd.ForgotPwdEnterEmailActivity;

import java.util.Iterator;

import org.json.JSONObject;

public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private TextView forgotPasswordView;
    private InputEditTextView emailInput;
    private InputEditTextView passwordInput;
    private LoadingBtn loginButton;
    private TextView loginWithPhoneView;
    private CheckBox agreeCheckBox;
    protected TextView privacyPolicyText;
    /**
     * Counts the automatic retries left when login succeeds but returns no user info. Starting at
     * 2, one attempt makes at most three login calls before giving up.
     */
    private int retryCount = 2;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Called after any edit to either field, so the button reflects both inputs at once.
            updateLoginButtonState();
        }
    };

    private void showForceOfflineDialog() {
        // AccountApi.handleForceOffline runs before the dialog appears. The positive button starts
        // doLogin again, and any other choice closes the screen.
        AccountApi.handleForceOffline(this);
        DialogUtil.showConfirmDialog(this, R.string.title_dlg_force_offline, R.string.txt_logout, R.string.txt_login_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    doLogin();
                } else {
                    finish();
                }
            }
        });
    }

    private boolean isTextNotEmpty(EditText editText) {
        String str = editText.getText().toString().trim();
        return !TextUtils.isEmpty(str);
    }

    protected void doLogin() {
        String email = emailInput.getText().toString();
        String psd = passwordInput.getText().toString();
        // The terms check comes before loading starts, so an unchecked box only shows a toast and
        // leaves the button idle.
        if (!agreeCheckBox.isChecked()) {
            ToastUtil.showToast("Please confirm the Terms of Service");
            return;
        }
        loginButton.startLoading();
        Log.e("bbb", "更新开始===================");
        // Host lists are rebuilt from the bundled default_host resource on every call, including
        // automatic retries, before the request is sent. The loop that follows only logs the
        // access-type hosts.
        JSONObject defaultHost = ResourceUtils.readRawJsonObject(EmailLoginActivity.this, R.raw.default_host);
        Log.e("bbb", "initHostMaps 0");
        DeviceModelUtil.initHostMaps(defaultHost);
        Iterator iterator = DeviceModelUtil.hostMaps.get(DeviceModelUtil.HostType.HOST_TYPE_ACCESS).iterator();
        while (iterator.hasNext()) {
            Log.e("bbb", "host:   " + (String) iterator.next());
        }
        Log.e("bbb", "更新结束===================");
        AccountApi.login(email, psd, new AccountApi.ResultCallback() {
            @Override
            public void onResult(int result, JSONObject response) {
                if (ResultCodes.isSuccess(result)) {
                    // On success the stored profile string is cleared before user info is checked.
                    AlarmInfoStore.putString("key_user_profile", "");
                    if (AccountApi.getUserInfo() != null) {
                        // This email path stores login type 0; the phone screen stores 1 under the
                        // same key.
                        AlarmInfoStore.putInt("key_app_login_type", 0);
                        AppActions.onLoginSuccess();
                        setResult(RESULT_OK);
                        startActivity(new Intent(EmailLoginActivity.this, MainActivity.class));
                        finish();
                    } else {
                        // user profile 获取失败时重试
                        if (retryCount-- > 0) {
                            // Trace from 2: the first missing-profile result compares 2 > 0 and
                            // retries with 1, and the second retries with 0. The third compares 0
                            // > 0, so it takes the else branch with the count at -1, and that
                            // branch resets it to 2.
                            doLogin();
                        } else {
                            retryCount = 2;
                            loginButton.stopLoading();
                            showToast(ResultCodes.getErrorMessage(-1));// 获取用户信息失败
                        }
                    }
                } else if (ResultCodes.isForceOffline(result)) {
                    // 强制下线
                    retryCount = 2;
                    // Every failure branch resets the budget and stops loading, so the next manual
                    // attempt starts with the full retry count.
                    loginButton.stopLoading();
                    showForceOfflineDialog();
                } else {
                    retryCount = 2;
                    loginButton.stopLoading();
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
        AccountApi.initAccount();
        setContentView(R.layout.login_activity_email);
        setTitle(R.string.title_start_login);
        emailInput = (InputEditTextView) findViewById(R.id.login_edit_email);
        passwordInput = (InputEditTextView) findViewById(R.id.login_edit_password);
        // The saved email is filled in before the watchers are attached, so this does not run
        // updateLoginButtonState.
        emailInput.setText(AccountApi.getSavedEmail());
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        forgotPasswordView = (TextView) findViewById(R.id.login_text_forgetpwd);
        loginButton = (LoadingBtn) findViewById(R.id.login_btn_submit);
        loginWithPhoneView = (TextView) findViewById(R.id.login_with_phone);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        // 判断是否已经同意过
        if (AlarmInfoStore.getBoolean("key_app_check_term", false)) {
            agreeCheckBox.setChecked(true);
        }
        // The listener only records agreement. Unchecking never clears the stored flag, so later
        // launches start with the box checked.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 记录当前的状态，标识已经同意过了，以后再启动就不要再提示了
                    AlarmInfoStore.putBoolean("key_app_check_term", true);
                }
            }
        });
        passwordInput.setOnEditorActionListener(this);
        forgotPasswordView.setOnClickListener(this);
        emailInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        // Disabled after the watchers are attached, even if an email was prefilled, until an edit
        // makes both fields non-blank.
        loginButton.setEnabled(false);
        loginButton.setOnClickListener(this);
        loginWithPhoneView.setOnClickListener(this);
        // 设置焦点并弹出键盘
        EditText editText = emailInput.getEditText();
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_text_forgetpwd:
                Intent intent = new Intent(this, ForgotPwdEnterEmailActivity.class);
                // The trimmed email is passed on only when it is non-blank, so an empty field
                // sends no currentEmail extra.
                if (!TextUtils.isEmpty(emailInput.getText().toString().trim())){
                    intent.putExtra("currentEmail", emailInput.getText().toString().trim());
                }
                startActivity(intent);
                break;
            case R.id.login_btn_submit:
                doLogin();
                break;
            case R.id.login_with_phone:
                readyGoThenKill(PhoneLoginActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        // 点击键盘的完成键，触发登录；按其他键不触发。
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden first, whether or not login then proceeds.
            InputMethodManager manager = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            // updateLoginButtonState both refreshes the button and reports whether both fields are
            // filled. Only then is login started and the action consumed; otherwise false lets the
            // system handle the key.
            if (updateLoginButtonState()) {
                doLogin();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Applies only a non-blank rule to each field, with no format check, and returns the same
     * value it gives the button.
     */
    public boolean updateLoginButtonState() {
        boolean isEmailEmpty = !isTextNotEmpty(emailInput.getEditText());
        boolean isPasswordEmpty = !isTextNotEmpty(passwordInput.getEditText());
        if (isEmailEmpty || isPasswordEmpty) {
            loginButton.setEnabled(false);
            return false;
        }
        loginButton.setEnabled(true);
        return true;
    }
}
