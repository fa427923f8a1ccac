package com.cydedex.ui.friends;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The user's contacts, opened from the Me page. The Me page job fills it.
 */
public class ContactsFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_contacts);
    }
}
