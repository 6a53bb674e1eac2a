/*
 * Chooses the icon for a cloud file entry. When the entry has an icon URL and its cached PNG,
 * named after the entry id, decodes, that thumbnail is used; otherwise a category icon is picked
 * from GCloudDataProvider's current position.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.File;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class GCloudIcon {

	public static Drawable getIcon(FileLister fileLister, String iocnUrl,  String id) {
		Drawable out;
		if (TextUtils.isEmpty(iocnUrl)) {
			out = userDefaultIcon(fileLister); 
		} else {
			out = getThumb(id, fileLister);
		}
		
		return out;
	}

	private static Drawable userDefaultIcon(FileLister fileLister) {
		Drawable out = null;
		Resources rs = fileLister.getResources();
		// Depends on the category last opened in GCloudDataProvider; any position other than the
		// six category constants, such as the initial -1, returns null.
		switch (GCloudDataProvider.getCurrentPosition()) {
		
		case GCloudDataProvider.APP:
			out = rs.getDrawable(R.drawable.img_class_apk_icon);
			break;

		case GCloudDataProvider.PIC:
			out = rs.getDrawable(R.drawable.img_class_gallery_icon);
			break;

		case GCloudDataProvider.VIDEO:
			out = rs.getDrawable(R.drawable.img_class_video_icon);
			break;

		case GCloudDataProvider.AUDIO:
			out = rs.getDrawable(R.drawable.img_class_music_icon);
			break;

		case GCloudDataProvider.DOC:
			out = rs.getDrawable(R.drawable.img_class_file_icon);
			break;

		case GCloudDataProvider.ZIP:
			out = rs.getDrawable(R.drawable.img_class_rar_icon);
			break;
		default:
			break;
		}
	
		return out;
	}

	/**
	 * @see Gets the thumbnail drawable, or the default icon if no thumbnail file exists
	 * 
	 * @param path
	 * @return drawable
	 */
	private static Drawable getThumb(String path ,FileLister fileLister) {
		Drawable out;
		File file = getCloudBackUpThumb(path);
		// A file that exists but does not decode, where decodeFile returns null, also falls back
		// to the category icon.
		if (file.exists()) {
			
			final Bitmap bm
            = BitmapFactory.decodeFile(file.getPath());
			out = bm != null ? new BitmapDrawable(bm) : userDefaultIcon(fileLister);
		} else {
			out = userDefaultIcon(fileLister);
		}
		
		return out;
	}
	
	public static File getCloudBackUpThumb(String id){
		// Only builds the path thumbIcon/<id>.png, which also creates the thumbnail directory if
		// needed; the file itself is not created.
		String path = GCloudDirs.getThumbIcon() + File.separator + id + ".png";
		File file = new File(path);
		return file;
	}
}
