package com.cydedex.support.widget.photopicker;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the photo picker; its result holds the chosen pictures' paths, a list under "result".
 */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    /** How many pictures may be chosen. */
    public void setPhotoCount(int count) {
        putExtra("photo_count", count);
    }

    /** Whether the picker offers a camera shot too; this picker offers none. */
    public void setShowCamera(boolean show) {
        putExtra("show_camera", show);
    }
}
