package com.cydedex.ui.friends;

import com.cydedex.R;
import com.cydedex.ui.fragment.SimpleListFragment;

/**
 * The user's contacts, opened from the Me page, as the cloud lists them.
 */
public class ContactsFragment extends SimpleListFragment {

    @Override
    protected String listPath() {
        return "/friend/list";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.title_contacts);
    }
}
