package com.cydedex.ui.settings.gallery;

import com.cydedex.R;
import com.cydedex.support.util.FileUtil;
import com.cydedex.ui.fragment.SimpleListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures and videos saved on the phone, under {@link #GALLERY_PATH}, opened from the Me
 * page: one line per file, newest name last.
 */
public class GalleryFragment extends SimpleListFragment {

    public static final String GALLERY_PATH = "/isa/gallery/";

    @Override
    protected String listPath() {
        return GALLERY_PATH;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.title_gallery);
    }

    @Override
    protected void load() {
        List<String> rows = new ArrayList<>();
        String[] names = new File(FileUtil.getStoragePath(GALLERY_PATH)).list();
        if (names != null) rows.addAll(Arrays.asList(names));
        java.util.Collections.sort(rows);
        showRows(rows);
    }
}
