package com.cydedex.ui.activity;

/**
 * Hosts a web page: the "extra_fragment" page (a BrowserFragment) with the intent's extras.
 */
public class WebActivity extends StandardActivity {
}
