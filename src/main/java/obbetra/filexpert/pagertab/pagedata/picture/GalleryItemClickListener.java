package obbetra.filexpert.pagertab.pagedata.picture;

import android.view.View;
import android.widget.AdapterView;

/** A tap on a thumbnail of the strip shows that image in the pager. */
public class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	private final ImageGalleryActivity activity;

	public GalleryItemClickListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.viewPager.setCurrentItem(position);
	}
}
