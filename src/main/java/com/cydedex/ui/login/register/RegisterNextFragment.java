/*
 * Finishes registration from the accountData the earlier steps gathered. login_type 2 registers by
 * phone with the verify code in one call; any other type creates an email account and then logs in
 * with the same email and password. Both paths end in the shared loginCallback, which stops the
 * button's loading state and either enters MainActivity or shows the error.
 */
package com.cydedex.ui.login.register;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.AppActions;
import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.widget.LoadingBtn;
import com.cydedex.ui.MainActivity;

import org.json.JSONObject;

/**
 * The last registration step: creates the account the earlier steps collected (by email, or by
 * phone with its checked code), signs in, and enters the app.
 */
public class RegisterNextFragment extends RegisterBaseFragment implements View.OnClickListener {

    private LoadingBtn finishButton;

    /**
     * Kept in a field so both paths share it. It never reads json, so the account-creation failure
     * path can pass null.
     */
    private final AccountApi.ResultCallback loginCallback = new AccountApi.ResultCallback() {
        @Override
        public void onResult(int result, JSONObject json) {
            finishButton.stopLoading();
            if (ResultCodes.isSuccess(result)) {
                // Event 321 closes the register screen that started these steps.
                EventBus.post(new EventMessage(321));
                // The login state is recorded before MainActivity starts, so the main screen opens
                // signed in.
                AppActions.onLoginSuccess();
                startActivity(new Intent(getContext(), MainActivity.class));
                // Finishing after the start takes this screen off the back stack, so Back from the
                // main screen does not return to registration.
                activity.finish();
            } else {
                showToast(ResultCodes.getErrorMessage(result));
            }
        }
    };

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_register_next, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.txt_create_account);
        finishButton = (LoadingBtn) findViewById(R.id.register_finish);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Loading starts on every tap, and each path ends in loginCallback, which stops it.
        finishButton.startLoading();
        if (accountData.login_type == 2) {
            AccountApi.registerWithVerifyCode(accountData.phone_region, accountData.phone_number,
                    accountData.password, accountData.verify_code, true, loginCallback);
        } else {
            AccountApi.createAccount(accountData.email, accountData.password, new AccountApi.ResetPasswordCallback() {
                @Override
                public void onResult(int result) {
                    if (ResultCodes.isSuccess(result)) {
                        // Creating the account does not sign in, so a second request logs in, and
                        // its result reaches loginCallback as a direct login would.
                        AccountApi.login(accountData.email, accountData.password, loginCallback);
                    } else {
                        // Forwards the creation error, so the button stops loading and the error
                        // shows from one place.
                        loginCallback.onResult(result, null);
                    }
                }
            });
        }
    }
}
