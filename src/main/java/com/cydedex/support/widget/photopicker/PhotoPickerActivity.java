/*
 * Lists the file paths of all images in shared storage, newest added first, and returns the tapped
 * path to the caller.
 */
package com.cydedex.support.widget.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cydedex.R;
import com.cydedex.library.ui.BaseAppCompatActivity;

import java.util.ArrayList;

/**
 * The photo picker PhotoPickerIntent opens: the phone's pictures, newest first, by file path;
 * the one tapped is handed back in a list under "result".
 */
public class PhotoPickerActivity extends BaseAppCompatActivity {

    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void initViewsAndEvents(Bundle savedInstanceState) {
        setContentView(R.layout.activity_photo_picker);
        // Reads only the DATA column (the file path); try-with-resources closes the cursor, and a
        // null cursor just leaves the list empty.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) paths.add(cursor.getString(0));
        }
        ListView list = findViewById(R.id.lv_photos);
        // The adapter shows the same list the click handler indexes, so the tapped position maps
        // straight to a path.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> result = new ArrayList<>();
                result.add(paths.get(position));
                // The list holds just the tapped path; leaving with back sets no result, so the
                // caller gets RESULT_CANCELED.
                setResult(RESULT_OK, new Intent().putExtra("result", result));
                finish();
            }
        });
    }
}
