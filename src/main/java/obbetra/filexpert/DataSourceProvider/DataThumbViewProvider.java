/*
 * Looks up thumbnails in two steps: a list position gives a tag string, and the tag gives its
 * Drawable.
 */
package obbetra.filexpert.DataSourceProvider;

import android.graphics.drawable.Drawable;

public interface DataThumbViewProvider {
    public Drawable getThumb(String thumbTag);
    public String getThumbTag(int position);
}
