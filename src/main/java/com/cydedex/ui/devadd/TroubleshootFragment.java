/*
 * Static troubleshooting page. It inflates the search-failure layout, sets a literal title and
 * binds no views or listeners, so all of its content comes from the layout.
 */
package com.cydedex.ui.devadd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

public class TroubleshootFragment extends BaseFragment {
    private String screenName = "Act1_7_Scan_device";

    public static TroubleshootFragment newInstance() {
        TroubleshootFragment fragment = new TroubleshootFragment();
        return fragment;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The title is a literal with a leading space rather than a string resource, so it is not
        // localised.
        setTitle(" Troubleshooting");
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.devadd_fragment_add_cubeone_search_fail, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
