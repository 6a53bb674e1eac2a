/*
 * Supplies the title, list and grid rows, and menu setup for the cloud disk listing, reading each
 * entry from the attached data provider by position. The title is the provider's listing path,
 * with the tab string as a fallback. Folders (type 1) get the folder icon, and other entries get
 * an icon chosen by file type. Only the menu items in menuArr stay visible.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.vdisk;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class VdiskDataViewProvider extends FeDataViewProviderBase {
	
	@Override
	public String getTitle() {
		// The data source must be a VdiskDataProvider, since it is cast directly.
		VdiskDataProvider p = (VdiskDataProvider)getDataSource();
		String ret = p.getListingPath();
		if (ret == null)
			ret = getLister().getString(R.string.vdisk);
		return ret;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int pos) {
    	// List rows always show the selection box and hide the info line.
    	lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(pos);
		if (file.getType() == 1) {
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(pos, lvh.iv);
		}
		
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int pos) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(pos);
		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(pos, gvh.iv);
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

	@Override
	public String getTabName() {
		return getLister().getString(R.string.vdisk);
	}

	/**
	 * Menu ids kept visible; every other id in SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_CREATE,
			R.id.SYS_MORE
	};
	private boolean needMenu(int menuId) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == menuId) {
				return true;
			}
		}
		return false;
	} 
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Every id in column 0 of SYS_MENU_IMG must exist in the menu, because the result of
		// findItem is used without a null check.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0]; 
			
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	}	
	
}
