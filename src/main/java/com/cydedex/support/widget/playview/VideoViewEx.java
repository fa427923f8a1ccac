package com.cydedex.support.widget.playview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform's video view, for MP4 clips (an alarm's video).
 */
public class VideoViewEx extends VideoView {

    public VideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
