package com.oblerix.android.simpletouchimageview;

import android.view.animation.Animation;

/**
 * Ends an animated zoom of ImageViewTouch by centring the image in the view again.
 */
class ZoomAnimationListener implements Animation.AnimationListener {
    private final ImageViewTouch view;

    ZoomAnimationListener(ImageViewTouch view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.centerImage(true, true);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
