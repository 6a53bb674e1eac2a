/*
 * Supplies the display side of the kdrive tab: a title from the current folder's readable path,
 * list and grid rows filled from the data source's logic files, the file-operation toolbar pinned
 * on top, and a fixed set of visible option-menu items. getDataSource() is cast to the kdrive
 * provider for the title and to FeLogicFileDataProvider for the rows, so this view only works with
 * such a provider attached.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.kdrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class KDriveDataViewProvider extends FeDataViewProviderBase{

	@Override
	public String getTitle() {
		KDriveDataProvider p = (KDriveDataProvider) this.getDataSource();
		try {
			FeLogicFile f = p.getCurrentPathLogicFile();
			if (f != null) {
				return f.getHumanReadablePath();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		
		// Reached when there is no current folder, or when looking it up throws
		// NullPointerException.
		return this.getTabName();
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.kdrive);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// List rows always show the selection checkbox and hide the info line; grid cells have
		// neither.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
		FeLogicFile file = (FeLogicFile) p.getWritableLogicFile(position);
		// Type 1 marks a folder and gets the folder icon; any other type gets an icon chosen from
		// the file at this position.
		if (file.getType() == 1) {
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, lvh.iv);
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
		FeLogicFile file = (FeLogicFile) p.getWritableLogicFile(position);
		if (file.getType() == 1){
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, gvh.iv);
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
	
	private int[] menuArr = {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_CREATE,
			R.id.SYS_MORE,
	};
	
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; ++i) {
			if (menuArr[i] == id) {
	    		return true;
	    	}
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
	    	int id = FileLister.SYS_MENU_IMG[i][0];
	    	MenuItem m = menu.findItem(id);
	    	// Each system menu id is shown only if it appears in menuArr. findItem must return an
	    	// item for every id in FileLister.SYS_MENU_IMG, because m is used without a null
	    	// check.
	    	if (needMenu(id)) {
	    		m.setVisible(true);
	    	} else {
	    		m.setVisible(false);
	    	}
		}
	}
}
