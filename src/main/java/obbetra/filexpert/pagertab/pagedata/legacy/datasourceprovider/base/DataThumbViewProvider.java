package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base;

import android.graphics.drawable.Drawable;

/**
 * The Interface DataThumbViewProvider is an Task for supporting show thumb in
 * listview
 * 
 */
public interface DataThumbViewProvider {

    /**
     * Gets the thumb by tag.
     * 
     * @param tag
     *            the thumb tag
     * @return the thumb
     */
    public Drawable getThumb(String tag);

    /**
     * Gets the thumb tag by position.
     * 
     * @param position
     *            the position
     * @return the thumb tag
     */
    public String getThumbTag(int position);
}
