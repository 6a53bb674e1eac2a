package com.oblerix.android.simpletouchimageview;

import android.graphics.Bitmap;

/**
 * Told when ImageViewTouch replaces a bitmap, so the old one can be recycled or reused.
 */
public interface BitmapRecycler {
    void recycle(Bitmap bitmap);
}
