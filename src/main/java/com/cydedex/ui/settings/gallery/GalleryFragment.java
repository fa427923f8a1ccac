package com.cydedex.ui.settings.gallery;

import android.os.Bundle;

import com.cydedex.R;
import com.cydedex.data.MediaItem;
import com.cydedex.support.util.FileUtil;
import com.cydedex.ui.event.browser.VideoBrowseFragment;
import com.cydedex.ui.fragment.SimpleListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pictures and videos saved on the phone, under {@link #GALLERY_PATH} (where the player saves
 * snapshots and clips), opened from the Me page: one line per file, newest name last. A line
 * opens the file in the video browser.
 */
public class GalleryFragment extends SimpleListFragment {

    public static final String GALLERY_PATH = "/isa/photo/";

    @Override
    protected String listPath() {
        return GALLERY_PATH;
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.title_gallery);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = (String) parent.getItemAtPosition(position);
            // a name is "<device id>_<channel>_<millis>.jpg", or ".zrec" for a clip
            String[] parts = name.split("_");
            MediaItem item = new MediaItem(FileUtil.getStoragePath(GALLERY_PATH) + name, name.endsWith(".zrec") ? 1 : 0,
                    parts[0], parts[0], parts.length > 2 ? Integer.parseInt(parts[1]) : 0, 1, null);
            Bundle args = new Bundle();
            args.putSerializable("device_item", item);
            startFragment(VideoBrowseFragment.class, args);
        });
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
