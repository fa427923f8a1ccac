package com.cydedex.ui.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydedex.CydedexApp;
import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.support.util.Logger;
import com.cydedex.support.util.ToastUtil;
import com.cydedex.support.widget.itemview.TextTextItemView;
import com.cydedex.ui.fragment.CloudSubscribeNavigator;
import com.cydedex.ui.settings.test.TestSettingsFragment;

import java.util.Calendar;

public class AboutFragment extends BaseFragment implements View.OnClickListener
{
    private TextView versionText;
    private TextView copyrightText;
    private TextTextItemView revateItem;
    private TextTextItemView  featuresItem;
    private TextTextItemView  serviceItem;
    private TextTextItemView privacyItem;

    private int clickCount = 0;
    private  boolean isReleaseOnline = false;//是否为正式包 如果为正式包就不显示弹框


    @Override
    protected void initData(Bundle savedInstanceState)
    {
        setTitle(R.string.txt_more_about);
        String name = getResources().getString(R.string.app_name) + " ";
        String versionName = CydedexApp.getVersionName();
        versionText.setText(name + versionName);
    }

    @Override
    protected void initViews()
    {
        versionText = (TextView) findViewById(R.id.tv_about_version);
        copyrightText = (TextView) findViewById(R.id.tv_copy_right);
        revateItem = (TextTextItemView) findViewById(R.id.item_rate);
        featuresItem = (TextTextItemView) findViewById(R.id.item_features);
        serviceItem = (TextTextItemView) findViewById(R.id.item_service);
        privacyItem = (TextTextItemView) findViewById(R.id.item_privacy_policy);

        TextView copyRightText = (TextView) findViewById(R.id.tv_copy_right);
        copyRightText.setText(String.format(getResources().getString(R.string.txt_about_rights), Calendar.getInstance().get(Calendar.YEAR)));

        // The features row is hidden, and onClick has no case for its id, so tapping it would do
        // nothing even if it were shown.
        featuresItem.setVisibility(View.GONE);

        String versionName = CydedexApp.getVersionName();
        // The last dot-separated part decides the build type. For "1.2.3.12345" the last part
        // "12345" has 5 characters, so isReleaseOnline is false. For "1.2.3" the last part "3" has
        // 1 character, so it is true. A name with no dots is judged as a whole.
        String[] str = versionName.split("\\.");
        if (str!=null && str.length>0){
            //最后一位版本号是5位数时不是正式包
            isReleaseOnline = str[str.length - 1].length()!=5;
            Logger.info("isReleaseOnLine = " + isReleaseOnline);
        }
        setClickListeners();
    }

    private void setClickListeners() {
        revateItem.setOnClickListener(this);
        featuresItem.setOnClickListener(this);
        serviceItem.setOnClickListener(this);
        privacyItem.setOnClickListener(this);
        copyrightText.setOnClickListener(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_about, null);
    }

    private void openMarket() {
        // Opens this app's page through the market scheme. If no installed app handles that
        // scheme, the ActivityNotFoundException is caught and only logged.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            Logger.info("No app found to open the market link");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_rate:
                openMarket();
                break;
            case R.id.item_privacy_policy:
                CloudSubscribeNavigator.navigateToPrivacy(context);
                break;
            case R.id.item_service:
                CloudSubscribeNavigator.navigateToService(context);
                break;
            case R.id.tv_copy_right:
                // Taps 1 to 6 do nothing. From tap 7 on, a release build returns at once, though
                // the counter still grows. Other builds toast the count on each tap, and tap 10
                // opens TestSettingsFragment and sets the count back to 0.
                if (++clickCount >= 7) {
                    if (isReleaseOnline) return;//如果为正式包直接返回
                    ToastUtil.showToast("按压次数：" + clickCount);
                    if (clickCount >= 10) {
                        startFragment(TestSettingsFragment.class, null);
                        clickCount = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

}
