/*
 * Pairs a bitmap with a rotation and reports the rotated picture's size, along with a matrix that
 * draws it rotated with its top left corner at the origin. A null bitmap has size 0 and an
 * identity matrix.
 */
package com.amazon.myhabit.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation, in degrees, it is shown at; width and height are those of the
 * rotated picture.
 */
public class RotateBitmap {

    private final Bitmap bitmap;
    private final int rotation;

    public RotateBitmap(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation % 360;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private boolean isOrientationChanged() {
        // Odd multiples of 90 swap the sides: 90 and -90 give 1 and -1, while 180 gives 2.
        return (rotation / 90) % 2 != 0;
    }

    /**
     * Rotates the bitmap about its centre and moves it back so its top left corner is at 0,0.
     */
    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postRotate(rotation);
            // For a 100x50 bitmap at 90 degrees, the centre moves to 0,0 and the turn spans
            // -25..25 by -50..50; the shift of 25,50 then brings it to 0..50 by 0..100.
            matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        }
        return matrix;
    }

    public int getWidth() {
        return bitmap == null ? 0 : isOrientationChanged() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : isOrientationChanged() ? bitmap.getWidth() : bitmap.getHeight();
    }
}
