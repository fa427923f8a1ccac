package com.cydedex.ui.discovery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;
import com.cydedex.net.DeviceModelUtil;

/**
 * The cloud services and offers: the main screen's third tab. Its sub tabs show the cloud's pages:
 * 0 the cloud subscription, 1 the offers, 2 the deals (opened when the cloud has a new batch of
 * deals for the user).
 */
public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tv_sub_cloud, R.id.tv_sub_offers, R.id.tv_sub_deals};
    private static final String[] PAGES = {"subscription", "activity_center", "deals"};

    private int subTab;
    private WebView webView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_discovery, container, false);
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_discovery);
        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        for (int id : TAB_IDS) findViewById(id).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        selectSubTab(subTab);
    }

    /** The sub tab to show; told before the page is shown, it shows once the page is. */
    public void selectSubTab(int sub) {
        subTab = sub;
        if (webView == null) return;
        for (int i = 0; i < TAB_IDS.length; i++) findViewById(TAB_IDS[i]).setSelected(i == sub);
        webView.loadUrl(DeviceModelUtil.getWebUrl(PAGES[sub]));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (v.getId() == TAB_IDS[i]) selectSubTab(i);
        }
    }
}
