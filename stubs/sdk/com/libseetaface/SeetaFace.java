package com.libseetaface;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stands for the SeetaFace face detection library (a native library no registry serves). It finds
 * one face by a plain rule on the picture's pixels: a skin-coloured area with two dark spots, the
 * eyes, in its upper half, one each side of its middle.
 */
public class SeetaFace {

    /** The library loads its model from modelPath; this rule needs none. */
    public static void init(String modelPath) {
    }

    /**
     * The faces found in bitmap, one "x,y,eyesDistance" per face joined by ";" (the midpoint
     * between the eyes, in pixels); "" when there is none.
     */
    public static String faceDetection(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // the skin-coloured area's bounds
        int left = width, top = height, right = -1, bottom = -1, skin = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    skin++;
                }
            }
        }
        if (skin < width * height / 100) return "";
        // the eyes: the dark spots of the area's upper half, left and right of its middle
        int middle = (left + right) / 2;
        long[] sums = new long[6]; // x, y and count of the left eye, then of the right one
        for (int y = top; y <= (top + bottom) / 2; y++) {
            for (int x = left; x <= right; x++) {
                int pixel = pixels[y * width + x];
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 150) {
                    int eye = x < middle ? 0 : 3;
                    sums[eye] += x;
                    sums[eye + 1] += y;
                    sums[eye + 2]++;
                }
            }
        }
        if (sums[2] == 0 || sums[5] == 0) return "";
        float leftX = (float) sums[0] / sums[2], leftY = (float) sums[1] / sums[2];
        float rightX = (float) sums[3] / sums[5], rightY = (float) sums[4] / sums[5];
        int distance = (int) Math.hypot(rightX - leftX, rightY - leftY);
        return (int) ((leftX + rightX) / 2) + "," + (int) ((leftY + rightY) / 2) + "," + distance;
    }

    /** A common rule for skin in RGB: reddish, brighter red than green and blue. */
    private static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15;
    }

    public static void unInit() {
    }
}
