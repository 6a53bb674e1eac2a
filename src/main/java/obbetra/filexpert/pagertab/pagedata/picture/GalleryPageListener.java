package obbetra.filexpert.pagertab.pagedata.picture;

import android.support.v4.view.ViewPager;

/**
 * A new page becomes the current image: the strip follows, the title shows its name and place,
 * the next two images are decoded ahead and those five pages away leave the cache.
 */
public class GalleryPageListener extends ViewPager.SimpleOnPageChangeListener {
	private final ImageGalleryActivity activity;

	public GalleryPageListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
		activity.rotation = 0;
		activity.gallery.setSelection(position);
		activity.updateTitle();
		activity.preloadAdjacent();
		activity.evictDistant();
	}
}
