package obbetra.filexpert.pagertab.pagedata.picture;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.R;

/**
 * Confirmed delete of the current image: the file goes, its path leaves the list and the cache,
 * and the gallery shows the image that took its place, or closes when none is left.
 */
public class DeleteImageListener implements DialogInterface.OnClickListener {
	private final ImageGalleryActivity activity;
	private final File file;
	private final String cachePath;

	public DeleteImageListener(ImageGalleryActivity activity, File file, String cachePath) {
		this.activity = activity;
		this.file = file;
		this.cachePath = cachePath;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!file.delete()) {
			Toast.makeText(activity, R.string.operation_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if (activity.bitmapCache != null) {
			activity.bitmapCache.remove(cachePath);
		}
		List<String> paths = new ArrayList<String>(Arrays.asList(ImageGalleryActivity.imagePaths));
		paths.remove(cachePath);
		if (paths.isEmpty()) {
			ImageGalleryActivity.imagePaths = new String[0];
			activity.finish();
			return;
		}
		ImageGalleryActivity.imagePaths = paths.toArray(new String[paths.size()]);
		if (activity.currentIndex >= paths.size()) {
			activity.currentIndex = paths.size() - 1;
		}
		activity.setImages(ImageGalleryActivity.imagePaths);
	}
}
