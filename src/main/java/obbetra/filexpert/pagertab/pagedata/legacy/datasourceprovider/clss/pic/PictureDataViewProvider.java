/*
 * Renders the rows and grid cells for the picture tab whose data comes from PictureDataProvider,
 * with thumbnails served from ThumbHelper's cache or generated on demand. processOptionsMenu shows
 * only the sort, batch, search and more menu items.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.pic;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.thumbnail.ThumbHelper;
import obbetra.filexpert.thumbnail.ThumbnailUtils;

public class PictureDataViewProvider extends LegacyDataViewProviderBase implements
		DataThumbViewProvider {


	/**
	 * Ids of the options-menu items shown on this tab; every other item from
	 * FileLister.SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = 
		{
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
		// The cast requires this view to be paired with a PictureDataProvider. The info line, a
		// size string then " | " then a date read from disk, is hidden in simple-list mode or when
		// getFile gives no File.
		PictureDataProvider mdp = (PictureDataProvider) getDataSource();

		if (!isSimpleList()) {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			File file;
			try {
				file = mdp.getFile(position);
				if (file!=null) {
					vh.tv_file_info.setText(
							new StringBuilder(FeUtil.getFileSizeShowStr(file.length()))
							.append(" | ")
							.append(FeUtil.getLastModifiedString(file.lastModified()))
							.toString()
							);
				} else {
					vh.tv_file_info.setVisibility(View.GONE);
				}
				
			} catch (FileNotFoundException e1) {
				vh.tv_file_info.setVisibility(View.GONE);
				e1.printStackTrace();
			}
		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}

		vh.tv.setText(mdp.getName(position));

		processThumbnails(SkinUtil.getDrawable(R.drawable.class_image),
				vh.iv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(SkinUtil.getDrawable(R.drawable.class_image),
				vh.iv, position);
	}
	
	@Override
	public android.graphics.drawable.Drawable getThumb(String path) {
		Drawable d;
		d = ThumbHelper.getCachedThumb(path);
		// On a cache miss the thumbnail is generated. Any Throwable, such as an OutOfMemoryError,
		// empties the whole thumb cache and substitutes a stock icon. The result, fallback
		// included, is cached under the path, so a failing image is not decoded again on the next
		// call.
		if (d == null) {
			try {
				d = ThumbnailUtils.getImageThumb(getLister(), path);
			} catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.pictuse_icon);
			}
			ThumbHelper.cacheThumbDrawable(path, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		PictureDataProvider dataProvider = (PictureDataProvider) getDataSource();
		String path = dataProvider.getPath(position);
		return path;
	}

	/**
	 * Whether the menu item with the given id is shown for pictures.
	 * 
	 * @param id
	 * @return
	 */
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
		// Every id in the table must exist in the menu, since the found item is used without a
		// null check.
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
	public int getMenuBarId() {
		return 12;
	}
}
