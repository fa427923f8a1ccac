/*
 * Spins a view one full turn about its vertical centre line over one second at constant speed,
 * using a Camera to project the turn in 3D.
 */
package com.cydedex.support.widget.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

/**
 * Turns a view once around its vertical axis, in a second (the loading icon).
 */
public class Rotation3DAnimation extends Animation {

    private final Camera camera = new Camera();
    private float centerX, centerY;

    public Rotation3DAnimation() {
        setDuration(1000);
        setInterpolator(new LinearInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The view's own size, given at initialize, fixes the pivot at its centre.
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore leave the camera untouched between frames, so each frame's angle starts
        // from zero.
        camera.save();
        // Linear time maps straight to angle: at 0.25 the view is edge-on (90 degrees), at 0.5 it
        // shows mirrored.
        camera.rotateY(360 * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Moves the centre to the origin before the turn and back after it; without this the view
        // would swing about its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
