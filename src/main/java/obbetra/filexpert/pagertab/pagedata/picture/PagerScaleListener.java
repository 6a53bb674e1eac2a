package obbetra.filexpert.pagertab.pagedata.picture;

import android.view.ScaleGestureDetector;

import com.oblerix.android.simpletouchimageview.ImageViewTouch;

/** Pinch zoom of the current image; it never ends smaller than the fitted size. */
public class PagerScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	private final ImageGalleryActivity activity;

	public PagerScaleListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		ImageViewTouch img = PagerGestureListener.currentImage(activity);
		if (img == null) {
			return false;
		}
		activity.touchLocked = true;
		img.scaleAroundPoint(img.getScale() * detector.getScaleFactor(), detector.getFocusX(),
				detector.getFocusY());
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		ImageViewTouch img = PagerGestureListener.currentImage(activity);
		if (img != null && img.getScale() < 1F) {
			img.zoomTo(1F);
		}
	}
}
