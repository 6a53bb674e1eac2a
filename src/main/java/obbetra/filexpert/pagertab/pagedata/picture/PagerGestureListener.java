package obbetra.filexpert.pagertab.pagedata.picture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblerix.android.simpletouchimageview.ImageViewTouch;

/**
 * Taps on the gallery pager: one tap shows or hides the bars, a double tap zooms the current image
 * in two times about the tap or back to fit, and a drag pans it while it is zoomed in.
 */
public class PagerGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ImageGalleryActivity activity;

	public PagerGestureListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	static ImageViewTouch currentImage(ImageGalleryActivity activity) {
		return activity.viewPager == null ? null
				: (ImageViewTouch) activity.viewPager.findViewById(activity.currentIndex);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		activity.toggleChrome();
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		ImageViewTouch img = currentImage(activity);
		if (img == null) {
			return false;
		}
		if (img.getScale() > 1F) {
			img.zoomTo(1F);
		} else {
			img.zoomAroundCenter(2F, e.getX(), e.getY());
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		ImageViewTouch img = currentImage(activity);
		if (img == null || img.getScale() <= 1F) {
			return false;
		}
		img.panBy(-dx, -dy);
		return true;
	}
}
