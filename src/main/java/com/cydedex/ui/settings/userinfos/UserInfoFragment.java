/*
 * Inflates the profile layout. initViews finds the account label and nickname box and wires the
 * save button, and initData fills them from AccountApi's stored user info. Saving sends the
 * trimmed nickname through AccountApi.updateProfile and handles the answer in its callback, either
 * posting the refresh event or showing a toast.
 */
package com.cydedex.ui.settings.userinfos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cydedex.R;
import com.cydedex.api.AccountApi;
import com.cydedex.data.UserInfo;
import com.cydedex.library.event.EventBus;
import com.cydedex.library.event.EventMessage;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.HttpApi;
import com.cydedex.net.ResultCodes;
import com.cydedex.support.util.ToastUtil;

import org.json.JSONObject;

/**
 * The user's profile, opened from the Me page: the account and the nickname, which the user may
 * change and save to the cloud; the Me page is then told (event 5) to show it.
 */
public class UserInfoFragment extends BaseFragment {

    /**
     * Both are set in initViews, and initData and save read them, so those two rely on running
     * after it.
     */
    private TextView accountText;
    private EditText nicknameEdit;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_user_info);
        accountText = (TextView) findViewById(R.id.tv_account);
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // When no user info is stored, info is null and the nickname box keeps the layout's own
        // text, while the account line is still filled.
        UserInfo info = AccountApi.getUserInfo();
        accountText.setText(AccountApi.getAccountDisplay());
        if (info != null) nicknameEdit.setText(info.nickname);
    }

    private void save() {
        // The text is trimmed, so "  ab " goes out as "ab" and an all-space entry goes out as "",
        // with no emptiness check here.
        AccountApi.updateProfile(nicknameEdit.getText().toString().trim(), new HttpApi.HttpResultListener() {
            @Override
            public void onHttpResult(int result, JSONObject json) {
                if (ResultCodes.isSuccess(result)) {
                    // Posted only on success, so the Me page is not told to refresh after a failed
                    // save.
                    EventBus.post(new EventMessage(5));
                    ToastUtil.showToast(R.string.txt_saved);
                } else {
                    ToastUtil.showToast(ResultCodes.getErrorMessage(result));
                }
            }
        });
    }
}
