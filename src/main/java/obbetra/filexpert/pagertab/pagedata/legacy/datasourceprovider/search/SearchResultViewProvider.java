/*
 * Draws search results in list and grid layouts, reading each row's name, path and file from the
 * page's SearchResultDataProvider by position. setItemImageView gives plain files a type-based
 * image and everything else a folder icon. Thumbnails use the result's full path as their tag.
 * processOptionsMenu hides every system menu item except the sort, batch-grid and more entries.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.search;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.util.FileOperator;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class SearchResultViewProvider extends LegacyDataViewProviderBase implements DataThumbViewProvider {
	/**
	 * The only ids that processOptionsMenu leaves visible.
	 */
	private int[] menuArr={R.id.SYS_SORT,R.id.menu_grid_batch,R.id.SYS_MORE};

	public SearchResultViewProvider() {
	}
	@Override
	public String getTitle() {
		return getLister().getString(R.string.search_result);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.search);
	}
	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		SearchResultDataProvider searchDataSource=(SearchResultDataProvider)getDataSource();
		// In simple-list mode the detail line is hidden. Otherwise it shows the result's full
		// path, which tells apart files found in different folders.
		if(isSimpleList())
		{
			holder.tv_file_info.setVisibility(View.GONE);
		}
		else
		{
			holder.tv_file_info.setVisibility(View.VISIBLE);
			holder.tv_file_info.setText(searchDataSource.getPath(position));
		}
		holder.tv.setText(searchDataSource.getName(position));
		setItemImageView(holder.iv, position);
	}
	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		SearchResultDataProvider searchDataSource = (SearchResultDataProvider) getDataSource();
		holder.tv.setText(searchDataSource.getName(position));
		setItemImageView(holder.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {

		SearchResultDataProvider dataSource = (SearchResultDataProvider) getDataSource();
		FeLogicFile feFile = dataSource.getFile(position);
		// type 0 is a plain file; anything else gets the folder icon
		if (feFile.getType() == 0) {
			setImageBasedOnFileType(position, iv);
		} else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));

		}

	}

	@Override
	public Drawable getThumb(String itemTag) {
		// The checks run in order: APK, then image, video and audio. For example, a path ending in
		// ".mp4" that FileOperator reports as video gets a video thumb, and any other type gets
		// null.
		if (FileOperator.isApkPackage(itemTag)) {
			return getApkIcon(itemTag);
		} else {
			if (FileOperator.isImageFile(itemTag)) {
				return getImageThumb(itemTag);
			} else if (FileOperator.isVideoFile(itemTag)) {
				return getVideoThumb(itemTag);
			} else if (FileOperator.isAudioFile(itemTag)) {
				return getMusicThumb(itemTag);
			}
		}
		return null;
	}

	@Override
	public String getThumbTag(int position) {
		// The tag is the full path, so getThumb classifies the same string it loads from.
		SearchResultDataProvider p = (SearchResultDataProvider) getDataSource();
		return p.getPath(position);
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
		
		// Each id in the first column of SYS_MENU_IMG is looked up and shown or hidden, so the
		// menu must contain every one of them.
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
		// Returns 11, the same number the data provider returns from getHandleMode.
		return 11;
	}

}
