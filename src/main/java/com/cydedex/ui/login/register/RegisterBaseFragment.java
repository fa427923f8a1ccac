/*
 * Shared base for the registration screens: onCreate reads the account data being built up and the
 * verification id from the fragment arguments, so subclasses can read and fill accountData and
 * verifyId from then on. The view hooks are empty defaults that each screen overrides.
 */
package com.cydedex.ui.login.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.data.RegisterAccountData;
import com.cydedex.library.ui.BaseFragment;

public class RegisterBaseFragment extends BaseFragment {

    protected RegisterAccountData accountData = null;

    protected String verifyId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountData = (RegisterAccountData) serializeFromArguments("register_account_data");
        verifyId = stringFromArguments("register_verify_id");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
