/*
 * Renders a BaiduDataProvider's cloud listing in list and grid views and limits the options menu
 * to five entries. List rows read BaiduFile records by position through getBaiduFile. Grid cells
 * go through the generic FeLogicFileDataProvider interface and wrap the raw entry. Both views show
 * a folder icon for directories and otherwise use setImageBasedOnFileType.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.baidu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class BaiduDataViewProvider extends FeDataViewProviderBase {
	/**
	 * Menu ids that processOptionsMenu keeps visible. Every other system menu item is hidden.
	 */
	private int[] menuArr = new int[] { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE };

	@Override
	public String getTabName() {
		return getLister().getString(R.string.baidu);
	}

	@Override
	public String getTitle() {
		return getLister().getCurrentPath();
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// When no record exists at position, only these two visibility changes are made and the
		// icon and text are left untouched.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		BaiduDataProvider p = (BaiduDataProvider) getDataSource();
		BaiduFile file = p.getBaiduFile(position);
		if (file != null) {
			if (file.type == BaiduKeys.FileType.DIR) {
				lvh.iv.setImageResource(R.drawable.folder);
			} else{
				setImageBasedOnFileType(position, lvh.iv);
			}
			lvh.tv.setText(file.name);
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		// Type 1 is the directory code that BaiduLogicFile.getType reports.
		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	private boolean needMenu(int menuId) {
		boolean need = false;
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == menuId) {
				need = true;
				break;
			}
		}
		return need;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks the first column of FileLister.SYS_MENU_IMG and sets each item visible according
		// to its membership in menuArr. Each of those ids must exist in menu, because findItem's
		// result is used without a null check.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(menuId);
			if (needMenu(menuId)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	}
}
