package obbetra.filexpert.pagertab.pagedata.picture;

import android.support.v4.view.ViewPager;

/** The pager of a single decoded image has one page: it stays the current one. */
public class SingleImagePageListener extends ViewPager.SimpleOnPageChangeListener {
	private final ImageGalleryActivity activity;

	public SingleImagePageListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentIndex = position;
	}
}
