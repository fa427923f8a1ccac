package com.cydedex.ui.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The cloud services and offers: the main screen's third tab, with sub tabs. The discovery job
 * fills it.
 */
public class DiscoveryFragment extends BaseFragment {

    private int subTab;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_discovery);
    }

    /** The sub tab to show, told before the page is shown. */
    public void selectSubTab(int sub) {
        subTab = sub;
    }
}
