/*
 * Supplies a thumbnail drawable for a full path and a thumbnail tag for each list position.
 */
package obbetra.filexpert.dataprovider.base;

import android.graphics.drawable.Drawable;

public interface DataThumbViewProvider {
	 Drawable getThumb(String fullPath);
	 String getThumbTag(int position);
}
