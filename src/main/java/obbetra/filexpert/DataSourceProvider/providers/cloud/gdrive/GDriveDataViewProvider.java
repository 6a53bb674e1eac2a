/*
 * Renders the Drive provider's listing and decides which menu items show: the title is the
 * provider's readable path, list and grid items get a folder icon for type 1 and a type-based icon
 * otherwise, and only the menu ids in menuArr are made visible.
 */
package obbetra.filexpert.DataSourceProvider.providers.cloud.gdrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.FeLogicFile;
import obbetra.filexpert.DataSourceProvider.FeLogicFileDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class GDriveDataViewProvider extends FeDataViewProviderBase {

	/**
	 * The only option-menu ids left visible for this tab.
	 */
	private int[] menuArr = new int[] { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE };

	@Override
	public String getTitle() {
		GDriveDataProvider p = (GDriveDataProvider) getDataSource();
		return p.getCurrentHumanReadablPath();
	}

	@Override
	public void fillListItemView(FeDataViewProviderBase.ListViewHolder lvh, int p) {
		// List rows show the selection checkbox and hide the info line.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider p1 = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p1.getWritableLogicFile(p);
		if (file.getType() == 1) {
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			GDriveDataProvider gp = (GDriveDataProvider)getDataSource();
			// The icon is chosen from the Drive mime type rather than the file name.
			String mtype = gp.getMimeType(p);
			setImageBasedOnMimeType(mtype, p, lvh.iv);
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int p) {
		FeLogicFileDataProvider p1 = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p1.getWritableLogicFile(p);
		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(p, gvh.iv);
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
		return getLister().getString(R.string.gdrive_short);
	}
	
	private boolean needMenu(int mId){
		for(int i=0;i<menuArr.length;i++)
			if(menuArr[i] == mId) return true;
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Every id in SYS_MENU_IMG is expected to exist in the menu, since the found item is used
		// without a null check.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if(needMenu(id)){
				m.setVisible(true);
			}
			else{
				m.setVisible(false);
			}
		}
	}
}
