package obbetra.filexpert.pagertab.pagedata.picture;

import android.view.View;
import android.widget.AdapterView;

/** With one image decoded from a URI the strip has nothing to switch to: a tap shows or hides the bars. */
public class SingleImageClickListener implements AdapterView.OnItemClickListener {
	private final ImageGalleryActivity activity;

	public SingleImageClickListener(ImageGalleryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.toggleChrome();
	}
}
