package com.cydedex.ui.settings.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydedex.R;
import com.cydedex.library.ui.BaseFragment;

/**
 * The pictures and videos saved on the phone, opened from the Me page. The Me page job fills it.
 */
public class GalleryFragment extends BaseFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    @Override
    protected void initViews() {
        setTitle(R.string.title_gallery);
    }
}
