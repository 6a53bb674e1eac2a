package obbetra.filexpert.pagertab.pagedata.picture;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The thumbnail strip of ImageGalleryActivity: one thumbnail per path, taken from the activity's
 * thumbnail cache, or the single bitmap the activity decoded when it has no paths.
 */
public class GalleryAdapter extends BaseAdapter {
	private final ImageGalleryActivity activity;
	private final String[] images;
	private final Bitmap singleImage;

	public GalleryAdapter(ImageGalleryActivity activity, String[] images) {
		this.activity = activity;
		this.images = images;
		this.singleImage = null;
	}

	public GalleryAdapter(ImageGalleryActivity activity, Bitmap singleImage) {
		this.activity = activity;
		this.images = null;
		this.singleImage = singleImage;
	}

	@Override
	public int getCount() {
		return images != null ? images.length : 1;
	}

	@Override
	public Object getItem(int position) {
		return images != null ? images[position] : singleImage;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(activity);
		int size = (int) (64 * activity.getResources().getDisplayMetrics().density);
		view.setLayoutParams(new Gallery.LayoutParams(size, size));
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (images != null) {
			view.setImageDrawable(activity.getIconDrawable(images[position]));
		} else {
			view.setImageBitmap(singleImage);
		}
		return view;
	}
}
