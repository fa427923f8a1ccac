package com.libseetaface;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

/**
 * Stands for the SeetaFace face detection library (a native library no registry serves): it hands
 * on to Android's own android.media.FaceDetector, which needs no model file.
 */
public class SeetaFace {

    private static final int MAX_FACES = 5;

    /** The library loads its model from modelPath; Android's detector has its own. */
    public static void init(String modelPath) {
    }

    /**
     * The faces found in bitmap, one "x,y,eyesDistance" per face joined by ";" (the midpoint
     * between the eyes, in pixels); "" when there is none.
     */
    public static String faceDetection(Bitmap bitmap) {
        // the detector takes RGB 565 pictures of an even width
        Bitmap picture = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() & ~1, bitmap.getHeight(), false)
                .copy(Bitmap.Config.RGB_565, false);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        int count = new FaceDetector(picture.getWidth(), picture.getHeight(), MAX_FACES).findFaces(picture, faces);
        StringBuilder info = new StringBuilder();
        PointF mid = new PointF();
        for (int i = 0; i < count; i++) {
            faces[i].getMidPoint(mid);
            if (info.length() > 0) info.append(';');
            info.append((int) mid.x).append(',').append((int) mid.y).append(',').append((int) faces[i].eyesDistance());
        }
        return info.toString();
    }

    public static void unInit() {
    }
}
