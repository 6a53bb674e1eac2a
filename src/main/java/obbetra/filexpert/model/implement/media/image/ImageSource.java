/*
 * Offers one entry pointing at the image root sentinel, titled with the same string resource as
 * the root node; its numeric arguments are passed as they stand.
 */
package obbetra.filexpert.model.implement.media.image;

import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import obbetra.filexpert.R;
import obbetra.filexpert.model.implement.base.FileEntryFactory;

public class ImageSource extends FileEntryFactory {

	public static final Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	@Override
	public List getItems() {
		List entries = new ArrayList();
		entries.add(createEntry(R.string.ks, 8448, 0,
				"image_root_uri", 0L, 0L));
		return entries;
	}
}
