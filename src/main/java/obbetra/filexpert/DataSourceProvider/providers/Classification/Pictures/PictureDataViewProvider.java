/*
 * Builds the screen for the picture category: the title and tab name, list and grid rows,
 * thumbnails, the toolbar and which option-menu entries show. Rows and thumbnail tags read names
 * and paths by position from the PictureDataProvider that getDataSource returns, and several
 * methods cast to it. Thumbnails are served from ThumbHelper's cache and fall back to a stock
 * image icon.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Pictures;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.Thumbnails.ThumbHelper;
import obbetra.filexpert.Thumbnails.ThumbnailUtils;
import obbetra.filexpert.skin.SkinUtil;

public class PictureDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider {
	private int [] menuArr = {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
	};
	@Override
	public String getTitle() {
		return getLister().getString(R.string.images);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.images);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		PictureDataProvider mdp = (PictureDataProvider) getDataSource();
		// Only the detailed list mode shows the full path as a second line; simple mode hides it.
		if (!isSimpleList()){
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(mdp.getPath(position));
		}else{
			vh.tv_file_info.setVisibility(View.GONE);
		}
		vh.tv.setText(mdp.getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.image), vh.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.image), vh.iv, position);
	}

	@Override
	public Drawable getThumb(String path) {
		// On a cache miss the thumbnail is built. Any Throwable, including out-of-memory errors,
		// empties the thumbnail cache and uses the default image icon instead. Either result is
		// then cached under this path.
		Drawable d = ThumbHelper.getCachedThumb(path);
		if (d == null){
			try {
				d = ThumbnailUtils.getImageThumb(getLister(), path);
			} catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.image);
			}
			ThumbHelper.cacheThumbDrawable(path, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		PictureDataProvider dataProvider = (PictureDataProvider)getDataSource();
		return dataProvider.getPath(position);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	/**
	 * Linear search of menuArr, which holds the only menu ids this screen shows.
	 */
	private boolean needMenu(int id){
		boolean found = false;
		for (int i = 0; i < menuArr.length; i++){
			if (menuArr[i] == id){
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Every id in the first column of SYS_MENU_IMG is shown or hidden. findItem's result is
		// used directly, so each of these ids must exist in the menu passed in.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)){
				m.setVisible(true);
			}else{
				m.setVisible(false);
			}
		}
	}

}
