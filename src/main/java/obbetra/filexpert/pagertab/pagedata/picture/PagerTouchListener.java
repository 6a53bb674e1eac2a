package obbetra.filexpert.pagertab.pagedata.picture;

import android.view.MotionEvent;
import android.view.View;

import com.oblerix.android.simpletouchimageview.ImageViewTouch;

/**
 * Hands the pager's touches to the scale and gesture detectors. While a pinch runs or the image is
 * zoomed in, the touches stay with the image and the pager does not swipe.
 */
public class PagerTouchListener implements View.OnTouchListener {
	private final ImageGalleryActivity activity;

	public PagerTouchListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.scaleDetector.onTouchEvent(event);
		if (activity.gestureDetector != null) {
			activity.gestureDetector.onTouchEvent(event);
		}
		boolean locked = activity.touchLocked || activity.scaleDetector.isInProgress();
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			activity.touchLocked = false;
		}
		ImageViewTouch img = PagerGestureListener.currentImage(activity);
		return locked || (img != null && img.getScale() > 1F);
	}
}
