package com.oblerix.android.simpletouchimageview.gif;

/**
 * Clears a destroyed GifImageView once its thread has ended; runs on the main thread.
 */
class GifDestroyTask implements Runnable {
    private final GifImageView view;

    GifDestroyTask(GifImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setImageBitmap(null);
        view.currentFrame = null;
    }
}
