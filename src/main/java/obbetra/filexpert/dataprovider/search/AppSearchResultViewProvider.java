/*
 * Builds the list rows and grid cells for app search results. Each item's thumbnail tag is its
 * package name, and getThumb turns a tag into the app's icon. The default activity icon starts out
 * in the image view and stands in whenever the icon cannot be found. Drag handling is delegated to
 * the data source's drag listener.
 */
package obbetra.filexpert.dataprovider.search;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeDataProvider;
import obbetra.filexpert.dataprovider.FeDragDropListener;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FePackage;

public class AppSearchResultViewProvider extends ThumbDataViewProviderBase
		implements FeDragDropListener {

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.search_result);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.search);
	}

	@Override
	public Drawable getThumb(String ta) {
		PackageManager pm = getLister().getPackageManager();
		Drawable d = null;
		// An empty or null tag (see getThumbTag) and a package unknown to the PackageManager both
		// fall back to the default activity icon.
		if (ta == null || ta.length() == 0) {
			d = pm.getDefaultActivityIcon();
		} else {
			try {
				d = (Drawable) pm.getApplicationIcon(ta);
				if (d == null) {
					d = pm.getDefaultActivityIcon();
				}
			} catch (PackageManager.NameNotFoundException e) {
				d = pm.getDefaultActivityIcon();
			}
		}
		return d;
	}

	@Override
	public String getThumbTag(int pos) {
		AppSearchResultDataProvider dp = (AppSearchResultDataProvider) getDataSource();
		ApplicationInfo ai = dp.getRawData(pos);
		// Out-of-range positions give an empty tag, which getThumb maps to the default icon.
		return ai == null ? "" : ai.packageName;
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, final int pos) {
		if (vh.ctv_fav != null) {
			vh.ctv_fav.setVisibility(View.GONE);
		}

		AppSearchResultDataProvider provider = (AppSearchResultDataProvider) getDataSource();
		vh.tv.setText(provider.getName(pos));
		vh.tv_file_info.setVisibility(View.VISIBLE);
		// The info line is the installed_ver string directly followed by the version that
		// FePackage reads for the row's package.
		vh.tv_file_info.setText(getLister().getString(R.string.installed_ver)
				+ FePackage.getVersion(provider.getPackageName(pos),
						getLister().getPackageManager()));

		setItemImageView(vh.iv, pos);
	}

	protected void setItemImageView(ImageView iv, int position) {
		// The default icon goes to processThumbnails together with the position, so the view has
		// an image before the app icon is resolved from the tag.
		Drawable d = getLister().getPackageManager().getDefaultActivityIcon();
		processThumbnails(d, iv, position);
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		AppSearchResultDataProvider provider = (AppSearchResultDataProvider) getDataSource();
		vh.tv.setText(provider.getName(position));
		setItemImageView(vh.iv, position);
	}

	@Override
	public int getMenuBarId() {
		return 11;
	}

	@Override
	public View.OnDragListener getListener() {
		// Returns null unless the data source is a LegacyDataProviderBase, in which case its
		// drag-drop listener is used.
		android.view.View.OnDragListener d = null;
		FeDataProvider fdp = getDataSource();
		if (fdp instanceof LegacyDataProviderBase) {
			LegacyDataProviderBase dp = (LegacyDataProviderBase) fdp;
			d = dp.getDragDropListener();
		}
		return d;
	}
}
