package obbetra.filexpert.pagertab.pagedata.picture;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.oblerix.android.simpletouchimageview.ImageData;

import obbetra.filexpert.util2.BitmapUtils;

/**
 * Decodes a neighbouring image of the gallery at screen size in the background and keeps it in
 * the activity's bitmap cache, where the pager adapter takes it from.
 */
public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageGalleryActivity activity;
	private final int width;
	private final int height;
	private String path;

	public ImageLoadTask(ImageGalleryActivity activity, int width, int height) {
		this.activity = activity;
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(String... paths) {
		path = paths[0];
		try {
			return BitmapUtils.decodeSampledPath(path, BitmapUtils.getImageBoundsFromPath(path),
					width, height);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null && activity.bitmapCache != null && !activity.isFinishing()) {
			activity.bitmapCache.put(path, new ImageData(bitmap));
		}
	}
}
