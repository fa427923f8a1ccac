package com.cydedex.ui.event;

import com.cydedex.R;
import com.cydedex.ui.fragment.SimpleListFragment;

/**
 * The devices the user shares with others and others share with the user, opened from the Me page,
 * as the cloud lists them.
 */
public class SharingFragment extends SimpleListFragment {

    @Override
    protected String listPath() {
        return "/share/list";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.title_sharing);
    }
}
