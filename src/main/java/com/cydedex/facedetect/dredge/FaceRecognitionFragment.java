package com.cydedex.facedetect.dredge;

import com.cydedex.R;
import com.cydedex.ui.fragment.SimpleListFragment;

/**
 * The faces the user registered for face recognition, opened from the Me page, as the cloud lists
 * them.
 */
public class FaceRecognitionFragment extends SimpleListFragment {

    @Override
    protected String listPath() {
        return "/face/list";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.title_face_recognition);
    }
}
