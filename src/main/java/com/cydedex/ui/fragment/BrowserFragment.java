/*
 * Shows a web page from the fragment arguments. The view is a bare WebView built in code, the
 * title is set when the views are initialised, and the URL is loaded in the data step, once the
 * WebView exists.
 */
package com.cydedex.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cydedex.library.ui.BaseFragment;

/**
 * A web page: "load_url", titled "load_title".
 */
public class BrowserFragment extends BaseFragment {

    private WebView webView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        webView = new WebView(getContext());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        return webView;
    }

    @Override
    protected void initViews() {
        String title = stringFromArguments("load_title");
        if (title != null) setTitle(title);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String url = stringFromArguments("load_url");
        // Without a URL the page stays blank.
        if (url != null) webView.loadUrl(url);
    }
}
