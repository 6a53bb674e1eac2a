package com.oblerix.android.simpletouchimageview.gif;

/**
 * Shows the frame GifImageView's thread decoded last; runs on the main thread.
 */
class FrameUpdater implements Runnable {
    private final GifImageView view;

    FrameUpdater(GifImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.currentFrame != null && !view.currentFrame.isRecycled()) {
            view.setImageBitmap(view.currentFrame);
        }
    }
}
