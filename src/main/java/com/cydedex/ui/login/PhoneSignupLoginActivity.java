/*
 * Runs the phone sign-up/login screen: it resolves a starting country, binds the views, sets their
 * initial enabled state and wires click and text listeners, in that order in initViewsAndEvents.
 * Every edit to the phone, password, second password or code field refreshes a set of cached
 * trimmed strings through one shared TextWatcher. Clicks go through a single onClick switch to the
 * country picker, password reset, email login or the two overridable hooks for sending a code and
 * submitting. A CountdownTimer drives a 60-second lockout on the code button, and the picked
 * country is written to GlobalPrefs so the next launch starts from it.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cydedex.AppActions;
import com.cydedex.R;
import com.cydedex.library.ui.BaseActivity;
import com.cydedex.storage.prefs.GlobalPrefs;
import com.cydedex.support.util.CommonUtils;
import com.cydedex.support.util.CountdownTimer;
import com.cydedex.support.util.ResourceUtils;
import com.cydedex.support.widget.InputEditTextView;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.support.widget.PhoneNumEditText;
import com.cydedex.ui.MainActivity;
import com.cydedex.ui.activity.CountryCodeActivity;
import com.cydedex.ui.activity.CountryCodeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSignupLoginActivity extends BaseActivity implements View.OnClickListener
{

    protected InputEditTextView countryInput;
    protected PhoneNumEditText phoneInput;
    protected InputEditTextView passwordEdit;
    protected InputEditTextView passwordInput;
    protected InputEditTextView verifyCodeInput;
    protected TextView verifyCodeButton;
    protected TextView forgetPwdText;
    protected LoadingBtn submitButton;
    protected TextView protocolText;
    protected TextView emailLoginText;
    protected LinearLayout termLayout;
    protected ScrollView scrollView;

    protected CheckBox agreeCheckBox;
    protected ViewGroup verifyCodeLayout;
    /** Input field texts */
    protected String phoneText;
    protected String passwordText;
    protected String secondPasswordText;
    protected String verifyCodeText;
    protected CountryCodeItem selectedCountry;
    private CountdownTimer countdown;
    /**
     * Static, so it is shared by every instance of this screen; loadSavedCountry overwrites the
     * "US" default with the device region whenever that region is non-empty.
     */
    protected static String countryRegion = "US";

    /**
     * One watcher is shared by all four input fields, so any edit re-reads every field rather than
     * only the one that changed.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            readInputFields();
        }
    };

    /**
     * Receives the elapsed seconds and shows the seconds left, so at 45 seconds the button reads
     * "15"; once 60 or more have passed, resetVerifyButton stops the timer and re-enables the
     * button.
     */
    private CountdownTimer.TimerListener timerCallback = new CountdownTimer.TimerListener() {
        @Override
        public void onTimer(int secondsPassed) {
            if (60 <= secondsPassed) {
                resetVerifyButton();
            } else
                verifyCodeButton.setText((60 - secondsPassed) + "");
        }
    };

    /**
     * phoneText stays null until the first edit fires the watcher, so an empty string is sent in
     * that case; request code 1 is not handled in onActivityResult.
     */
    private void startResetWithPhone(Intent intent) {
        String phoneNum = phoneText != null ? phoneText : "";
        intent.putExtra("cur_phone_num", phoneNum);
        startActivityForResult(intent, 1);
    }

    /**
     * Request code 2 is the value onActivityResult matches to apply the chosen country.
     */
    private void openCountryPicker() {
        Intent intent = new Intent(this, CountryCodeActivity.class);
        startActivityForResult(intent, 2);
    }

    /** Bind layout views */
    protected void bindViews() {
        // mImmersionBar comes from the base class and may be absent, so the keyboard setting is
        // applied only when it exists.
        if (null != mImmersionBar) {
            mImmersionBar.keyboardEnable(true).init();
        }
        countryInput = (InputEditTextView) findViewById(R.id.iet_country);
        phoneInput = (PhoneNumEditText) findViewById(R.id.ce_phone_num);
        passwordInput = (InputEditTextView) findViewById(R.id.pe_pwd);
        passwordEdit = (InputEditTextView) findViewById(R.id.ce_pwd);
        forgetPwdText = (TextView) findViewById(R.id.tv_forgetpwd);
        verifyCodeLayout = (ViewGroup) findViewById(R.id.ll_verify_code);
        verifyCodeInput = (InputEditTextView) findViewById(R.id.ce_verify_code);
        verifyCodeButton = (TextView) findViewById(R.id.btn_verify_code);
        submitButton = (LoadingBtn) findViewById(R.id.btn_submit);
        protocolText = (TextView) findViewById(R.id.tv_protocol);
        emailLoginText = (TextView) findViewById(R.id.login_with_email);
        scrollView=(ScrollView)findViewById(R.id.scroll_view);


        // Dereferences selectedCountry, so loadSavedCountry must run first; it puts the "+code "
        // prefix in front of the phone number, for example "+1 " for the US fallback.
        phoneInput.setPreString("+" + selectedCountry.mCode + " ");
        countryInput.setText(selectedCountry.mCountry);
        countryInput.getEditText().setTextColor(getResources().getColor(R.color.text_color_black));


        termLayout = (LinearLayout) findViewById(R.id.ll_term);
        // INVISIBLE hides the terms row but keeps its space in the layout, unlike hideView, which
        // uses GONE.
        termLayout.setVisibility(View.INVISIBLE);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_agree);
    }

    protected boolean isTimerRunning() {
        // False both before the first startCountdown, when no timer exists yet, and once the timer
        // has stopped for this callback.
        return null != countdown && countdown.isRunning(timerCallback);
    }

    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * The saved choice under "key_country_id" takes priority; the device region, or "US" when that
     * region is empty, is used only when nothing is saved.
     */
    public void loadSavedCountry() {
        if (!TextUtils.isEmpty(CommonUtils.getCountryRegion(this))) {
            countryRegion = CommonUtils.getCountryRegion(this);
        }
        selectedCountry = findCountryItem(GlobalPrefs.getString("key_country_id",countryRegion));
    }

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        // The order matters: bindViews reads selectedCountry, and configureInputs and
        // bindListeners both use the views that bindViews looks up.
        setContentView(R.layout.login_activity_phone_signup_login);
        loadSavedCountry();
        bindViews();
        configureInputs();
        bindListeners();
    }


    /**
     * The timer is created on first use, and any run already active for this callback is stopped
     * first, so a second tap restarts the count instead of running two at once.
     */
    protected void startCountdown() {
        if (null == countdown) {
            countdown = new CountdownTimer();
        }
        if (countdown.isRunning(timerCallback)) {
            countdown.stop(timerCallback);
        }
        // The button stays disabled until resetVerifyButton runs, either when the timer reaches 60
        // seconds or when the activity is destroyed.
        verifyCodeButton.setEnabled(false);
        countdown.start(timerCallback, 1000); // 1sec interval to update button text
    }

    protected void readInputFields() {
        // The phone number is read without its separators, so the cached value holds the bare
        // digits and not the "+code " prefix or the formatting.
        phoneText = phoneInput.getNonSeparatorText().trim();
        passwordText = passwordInput.getText().toString().trim();
        secondPasswordText = passwordEdit.getText().toString().trim();
        verifyCodeText = verifyCodeInput.getText().toString().trim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (2 == requestCode && RESULT_OK == resultCode) {
            // The prefs entry stores the region id and not the dial code, because loadSavedCountry
            // looks the country up again by region.
            if (data.hasExtra("result_country_code_item")) {
                selectedCountry = (CountryCodeItem) data.getSerializableExtra("result_country_code_item");
                GlobalPrefs.getPrefs().putString("key_country_id", selectedCountry.mRegion);
                phoneInput.setPreString("+" + selectedCountry.mCode + " ");
                countryInput.setText(selectedCountry.mCountry);
                countryInput.getEditText().setTextColor(getResources().getColor(R.color.text_color_black));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iet_country:
                openCountryPicker();
                break;
            case R.id.tv_forgetpwd:
                openResetPassword();
                break;
            case R.id.btn_verify_code:
                onSendCodeClick();
                break;
            case R.id.btn_submit:
                onSubmitClick();
                break;
            case R.id.login_with_email:
                // Unlike the other cases, this one leaves for the email login screen rather than
                // opening a picker or another screen on top.
                readyGoThenKill(EmailLoginActivity.class);
                break;
        }
    }


    /**
     * Both hooks do nothing in this class, so tapping the code or submit button has no effect
     * unless a subclass overrides them.
     */
    protected void onSendCodeClick() {}

    protected void onSubmitClick() {}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callback no longer updates the code button after the screen
        // is gone.
        resetVerifyButton();
    }

    public void bindListeners(){
        countryInput.setOnClickListener(this);
        forgetPwdText.setOnClickListener(this);
        verifyCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        emailLoginText.setOnClickListener(this);

        phoneInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        verifyCodeInput.addTextChangedListener(textWatcher);
        // The inner EditText is not focusable and is disabled, so it needs its own listener to
        // open the picker as well as the outer view.
        countryInput.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCountryPicker();
            }
        });
    }

    protected void configureInputs() {
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        // Both buttons start disabled; in this class only resetVerifyButton enables the code
        // button, and nothing here enables the submit button.
        verifyCodeButton.setEnabled(false);
        submitButton.setEnabled(false);
        passwordInput.setTypeface(Typeface.SANS_SERIF);
        passwordEdit.setTypeface(Typeface.SANS_SERIF);
        // Prevents typing in the country field, so the only way to change the country is the
        // picker.
        countryInput.getEditText().setFocusable(false);
        countryInput.getEditText().setEnabled(false);
    }


    protected void resetVerifyButton() {
        if (null != countdown) {
            countdown.stop();
        }
        verifyCodeButton.setTextColor(getResources().getColorStateList(R.color.color_selector_orange_gray));
        verifyCodeButton.setText(R.string.txt_start_get_it_again);
        verifyCodeButton.setEnabled(true);
    }

    /**
     * Loads the Chinese or English country list, depending on the language, and scans all of it,
     * so if two entries share a region the last one wins. When there is no match, or when a
     * JSONException is thrown partway through, it falls back to US with code "1" and a localized
     * name, so callers never get null.
     */
    public CountryCodeItem findCountryItem(String countryId) {

        JSONObject json;
        if (CommonUtils.isChinese()) {
            json = ResourceUtils.readRawJsonObject(this, R.raw.country_list_zh);
        } else {
            json = ResourceUtils.readRawJsonObject(this, R.raw.country_list_en);
        }
        CountryCodeItem item = null;
        try {
            JSONArray countryList = json.getJSONArray("data");
            for (int i = 0; i < countryList.length(); i++) {
                JSONObject o = countryList.getJSONObject(i);
                String country = o.getString("region");
                if (country.contentEquals(countryId)) {
                    String code = o.getString("code");
                    String name = o.getString("country");
                    item = new CountryCodeItem(country, code, name);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == item) {
            item = new CountryCodeItem("US", "1",
                    CommonUtils.isChinese() ? "美国" : "United States");
        }
        return item;
    }


    /**
     * setResult reports success to any activity that started this one for a result, before
     * MainActivity opens and this screen closes.
     */
    protected void navigateToMain() {
        setResult(RESULT_OK);
        AppActions.onLoginSuccess();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    protected void openResetPassword() {
        Intent intent = new Intent(this, PhoneResetPwdActivity.class);
        startResetWithPhone(intent);
    }

    public void showMessage(String msg) {
        showToast(msg);
    }

}
