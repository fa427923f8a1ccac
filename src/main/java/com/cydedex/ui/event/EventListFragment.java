package com.cydedex.ui.event;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The alarms of the user's devices: the main screen's second tab, also opened alone from an alarm. The event job lists them here.
 */
public class EventListFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_event_list);
    }
}
