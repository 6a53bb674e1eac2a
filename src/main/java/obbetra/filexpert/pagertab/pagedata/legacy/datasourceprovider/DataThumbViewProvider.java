package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider;

import android.graphics.drawable.Drawable;

/**
 * A tag fixes size and other properties, so thumbnails for positions that return equal tags are
 * interchangeable.
 */
public interface DataThumbViewProvider {
	/**
	 * 
	 * get one Drawable object of thumbnail for the item with the specified key
	 * 
	 * @param key the key of the item
	 * @return the generated thumbnail drawable
	 *        <p/>
	 */
	public Drawable getThumb(String key);
	/**
	 * 
	 * Get identifier of corresponding thumbnail NOTE: The size and other
	 * information of one thumbnail is fixed once uniquely determined by this tag, e.g.
	 * OPERATOR_FOLDER_TAG<br>
	 * 
	 * @param position
	 * @return
	 * 
	 *        <p/>
	 */
	public String getThumbTag(int position);
}
