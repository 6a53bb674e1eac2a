/*
 * Plain holder pairing an app's label and icon with a cache size value.
 */
package obbetra.filexpert.pagertab.pagedata.clearcatch;

import android.graphics.drawable.Drawable;

public class OtherInfo {
	public long cachesize;
	public Drawable appIcon;
	public String appLabel;
}
