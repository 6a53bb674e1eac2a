/*
 * Renders CompressedPackageDataProvider entries in list and grid views and limits the options menu
 * to a fixed set of items. A list row shows the name and, outside simple-list mode, a "size | last
 * modified" line from the file at that position. That line is hidden when the file is null or
 * missing. getThumb returns null for every tag, so rows rely on the type-based image from
 * setImageBasedOnFileType. getMenuBarId returns the literal 12 instead of an R.id constant.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.compress;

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
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.MyDocFsDataProvider;

public class CompressedPackageDataViewProvider extends LegacyDataViewProviderBase implements
		DataThumbViewProvider {
	/**
	 * Menu whitelist; SYS_MENU_IMG ids not in this array are hidden.
	 */
	private int[] menuArr = 
	{
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
	};
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public Drawable getThumb(String itemTag) {
		// No thumbnail is produced for any tag.
		return null;
	}

	@Override
	public String getThumbTag(int position) {
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		// Path tag per position, same scheme as the APK view provider.
		return mdp.getPath(position);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		// Assumes the data source is a CompressedPackageDataProvider; any other type throws
		// ClassCastException.
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		vh.tv.setText(mdp.getName(position));
		
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			// Every path below sets the info line's visibility explicitly, so no path leaves it as
			// a prior fill left it.
			vh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				File tmp = mfp.getFile(position);
				if (tmp != null) {
					vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(tmp
							.length())
							+ " | "
							+ FeUtil.getLastModifiedString(tmp
									.lastModified()));
				} else
					vh.tv_file_info.setVisibility(View.GONE);
			} catch (FileNotFoundException e) {
				// A missing file only hides the size and date line; name and icon still render.
				vh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}

		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		
		setImageBasedOnFileType(position, vh.iv);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		vh.tv.setText(mdp.getName(position));
		setImageBasedOnFileType(position, vh.iv);
	}

	
	/**
	 * Linear scan; true on the first id in menuArr equal to id.
	 */
	private boolean needMenu(int id) {
		boolean need = false;
		for (int m = 0; m < menuArr.length; m++) {
			if (menuArr[m] == id) {
				need = true;
				break;
			}
		}
		return need;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			// Column 0 of each SYS_MENU_IMG row is the menu item id looked up here.
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(menuId);
			if (needMenu(menuId)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}

	}

	@Override
	public int getMenuBarId() {
		// A fixed numeric value, not an R.id constant as in the APK view provider.
		return 12;
	}
	
}
