package com.oblerix.android.simpletouchimageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap with the rotation it is shown at. Width and height are those of the rotated image, and
 * the rotate matrix turns the bitmap about its centre so that it lands at the origin.
 */
public class ImageData {
    private Bitmap bitmap;
    private int rotation;

    public ImageData(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.rotation = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Recycles the bitmap and forgets it. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    private boolean isSideways() {
        return (rotation / 90) % 2 != 0;
    }

    public int getWidth() {
        return isSideways() ? bitmap.getHeight() : bitmap.getWidth();
    }

    public int getHeight() {
        return isSideways() ? bitmap.getWidth() : bitmap.getHeight();
    }

    public Matrix getRotateMatrix() {
        Matrix matrix = new Matrix();
        if (bitmap != null && rotation != 0) {
            matrix.preTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
            matrix.postRotate(rotation);
            matrix.postTranslate(getWidth() / 2F, getHeight() / 2F);
        }
        return matrix;
    }
}
