/*
 * Renders a Dropbox listing in the list and grid views and limits the options menu on that page.
 * Each row is read from the data source cast to FeLogicFileDataProvider. A folder entry shows the
 * folder icon, and any other entry shows an icon based on its type. The title shows the current
 * folder's readable path, and a menu item is shown only when its id appears in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.dropbox;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class DropboxDataViewProvider extends LegacyDataViewProviderBase {

	/**
	 * Ids of the system menu items left visible for Dropbox; processOptionsMenu hides all others.
	 */
	private int[] menuArr = {R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE};
	@Override
	public String getTitle() {
		DropboxDataProvider p = (DropboxDataProvider) getDataSource();
		FeLogicFile f =p.getCurrentPathLogicFile();
		// When there is no current path file, the title falls back to the tab name.
		return f != null ? f.getHumanReadablePath() : getTabName();
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		// The checkbox is shown and the info line is hidden, so list rows show the checkbox, icon
		// and name only.
		lvh.tv_file_info.setVisibility(View.GONE);

		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		// type 1 marks a folder
		if (file.getType() == 1) {
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, lvh.iv);
		}
		lvh.tv.setText(file.getName());
	
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		// A missing entry leaves the grid cell's views untouched.
		if (file == null)
			return;
		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.dropbox);
	}

	private boolean needMenu(int id)
	{
		for(int i = 0; i < menuArr.length; i++)
		{
			if(menuArr[i] == id){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks each id in the first column of FileLister.SYS_MENU_IMG and sets it visible exactly
		// when needMenu finds it in menuArr.
		for(int i = 0; i < FileLister.SYS_MENU_IMG.length; i++)
		{
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if(needMenu(id)){
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
	
	@Override
	public int getMenuBarId() {
		return 29;
	}

}
