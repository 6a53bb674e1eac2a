/*
 * Presents a cloud drive listing as a legacy page. The title is the data source's current readable
 * path, falling back to the localized tab name. List and grid cells get a folder or file-type icon
 * plus the file name, and the options menu is cut down to a fixed set of ids.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.kdrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class KDriveDataViewProvider extends LegacyDataViewProviderBase {
	
	
	/**
	 * Ids of the system menu items shown on this page; processOptionsMenu hides every other entry
	 * of the system menu table.
	 */
	private int[] menuArr = new int[]{
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_CREATE,
			R.id.SYS_MORE,
	};
	
	@Override
	public String getTitle() {
		KDriveDataProvider p = (KDriveDataProvider)getDataSource();
		// A missing provider or path that throws NullPointerException is caught, so the title
		// falls back to the tab name instead of crashing.
		try{
			FeLogicFile f = p.getCurrentPathLogicFile();
			if(f != null){
				return f.getHumanReadablePath();
			}
		}catch(NullPointerException e){
			e.printStackTrace();
		}
		
		return this.getTabName();
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.kdrive);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider p = (FeLogicFileDataProvider)getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		// Type 1 entries get the folder icon; any other type is resolved by position through the
		// shared file-type icon lookup.
		if(file.getType() == 1){
			lvh.iv.setImageResource(R.drawable.folder);
		}else{
			//normal file
			setImageBasedOnFileType(position,lvh.iv);
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider)getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		if(file.getType() == 1){
			gvh.iv.setImageResource(R.drawable.folder);
		}else{
			//normal file
			setImageBasedOnFileType(position,gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	private boolean needMenu(int id){
		for(int i = 0;i < menuArr.length;i++){
			if(menuArr[i] == id){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu){
		// Column 0 of each system menu row is the item id, and the item is visible only when
		// needMenu finds that id in menuArr.
		for(int i = 0;i < FileLister.SYS_MENU_IMG.length;i++){
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if(this.needMenu(id)){
				m.setVisible(true);
			}else{
				m.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}
}
