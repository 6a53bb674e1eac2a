/*
 * Renders a Box.net listing in the list and grid views and limits the options menu on that page.
 * Rows are read from the data source cast to FeLogicFileDataProvider: a folder entry gets the
 * folder icon, and any other entry gets an icon chosen by file type. The title follows
 * BoxnetDataProvider's listing path, and each system menu item stays visible only when its id is
 * in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.boxnet;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class BoxnetDataViewProvider extends LegacyDataViewProviderBase {

	
	/**
	 * Ids of the system menu items kept visible on this page; processOptionsMenu hides every other
	 * id.
	 */
	private int[] menuArr = {R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE};

	@Override
	public String getTitle() {
		BoxnetDataProvider p = (BoxnetDataProvider)getDataSource();
		String path = p.getListingPath();
		// A null listing path falls back to the Box.net label, the same text getTabName returns.
		if (path == null)
		{
			path = getLister().getString(R.string.boxnet);
		}
		return path;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// The selection checkbox is shown and the file info line is hidden, so list rows show only
		// the checkbox, icon and name.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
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
	public void	fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
		
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.boxnet);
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
