/*
 * Supplies thumbnails by content name, plus a tag for each list position.
 */
package obbetra.filexpert.dataprovider;

import android.graphics.drawable.Drawable;

public interface DataThumbViewProvider {

	Drawable getThumb(String contentName);

	String getThumbTag(int position);
}
