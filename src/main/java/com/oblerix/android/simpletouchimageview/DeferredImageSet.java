package com.oblerix.android.simpletouchimageview;

/**
 * An ImageViewTouch.setImageData call held back until the view has been laid out.
 */
class DeferredImageSet implements Runnable {
    private final ImageViewTouch view;
    private final ImageData data;
    private final boolean resetZoom;

    DeferredImageSet(ImageViewTouch view, ImageData data, boolean resetZoom) {
        this.view = view;
        this.data = data;
        this.resetZoom = resetZoom;
    }

    @Override
    public void run() {
        view.setImageData(data, resetZoom);
    }
}
