/*
 * Renders the music classification listing from a MusicDataProvider, showing names, paths in
 * detailed lists, and per-track thumbnails with the audio icon as the default. getThumbTag hands
 * out each track's path, which getThumb uses as the key for ThumbHelper's cache before extracting
 * artwork with getMusicThumb. Only the menu ids in menuArr stay visible.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Music;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Thumbnails.ThumbHelper;
import obbetra.filexpert.skin.SkinUtil;

public class MusicDataViewProvider extends FeDataViewProviderBase implements
		DataThumbViewProvider {

	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE, };

	@Override
	public String getTitle() {
		return getLister().getString(R.string.music);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.music);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		MusicDataProvider mdp = (MusicDataProvider) getDataSource();
		vh.tv.setText(mdp.getName(position));
		if (!isSimpleList()) {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mdp.getPath(position));
		}
		// The audio drawable is passed as the default image for this position's thumbnail.
		processThumbnails(SkinUtil.getDrawable(R.drawable.audio), vh.iv,
				position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.audio), vh.iv,
				position);
	}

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
		// Each SYS_MENU_IMG row holds a menu id in column 0, made visible only if needMenu finds
		// it in menuArr.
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
	public Drawable getThumb(String itemTag) {
		Drawable d = ThumbHelper.getCachedThumb(itemTag);
		// On a cache miss the thumbnail is built once and cached; even the fallback icon from the
		// catch branch is cached, so a failed path keeps that icon instead of retrying.
		if (d == null) {
			try {
				d = getMusicThumb(itemTag);
			} catch (Throwable e) {
				// oom,清空ImageCache并返回默认背景
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.audio);
			}
			ThumbHelper.cacheThumbDrawable(itemTag, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		MusicDataProvider mdp = (MusicDataProvider) getDataSource();
		return mdp.getPath(position);
	}
}
