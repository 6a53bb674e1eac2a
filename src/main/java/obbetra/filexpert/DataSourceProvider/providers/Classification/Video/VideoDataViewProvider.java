/*
 * Renders the video classification tab: list and grid rows take names and paths from
 * VideoDataProvider, and each icon goes through the thumbnail pipeline keyed by the file's path.
 * getThumbTag supplies that key and getThumb resolves it, first from ThumbHelper's cache and
 * otherwise through getVideoThumb, caching whatever it ends up with. processOptionsMenu leaves
 * only the ids in menuArr visible.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Video;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Thumbnails.ThumbHelper;
import obbetra.filexpert.skin.SkinUtil;

public class VideoDataViewProvider extends FeDataViewProviderBase implements
		DataThumbViewProvider {

	@Override
	public String getTitle() {
		return getLister().getString(R.string.video);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.video);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		VideoDataProvider mdp = (VideoDataProvider) getDataSource();
		// Detailed lists add the full path as a second line; simple lists show only the name.
		if (!isSimpleList()) {
			holder.tv_file_info.setVisibility(View.VISIBLE);
			holder.tv_file_info.setText(mdp.getPath(position));
		}
		holder.tv.setText(mdp.getName(position));
		setItemImageView(holder.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		holder.tv.setText(getDataSource().getName(position));
		setItemImageView(holder.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {

		// The generic video drawable is passed as the default image for the row.
		processThumbnails(
				SkinUtil.getDrawable(R.drawable.video),
				iv, position);
	}

	/**
	 * Options-menu ids left visible for this tab; every other id in SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE };

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {

		// Walks every system menu entry and toggles its visibility by membership in menuArr, so a
		// system item not listed there stays hidden on this tab.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}

	@Override
	public Drawable getThumb(String tag) {
		Drawable d = null;
		d = ThumbHelper.getCachedThumb(tag);
		if (d == null) {
			try {
				d = getVideoThumb(tag);
			} catch (Throwable e) {
				// 可能内存不足，先清除cache，改用默认图标
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.video);
			}
			// The fallback icon is cached too, so a tag that failed is not retried until the cache
			// is cleared.
			ThumbHelper.cacheThumbDrawable(tag, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		VideoDataProvider vdp = (VideoDataProvider) getDataSource();
		// The path doubles as the thumbnail cache key, so rows showing the same file share one
		// thumbnail.
		return vdp.getPath(position);
	}

}
