/*
 * Supplies the Drive tab's display: the title comes from the data source's current readable path,
 * list and grid rows are filled from the logic file at each position, and the options menu is
 * narrowed to a fixed set of entries. Every method casts getDataSource() to the provider type it
 * needs. The attached source must therefore be both a GDriveDataProvider and a
 * FeLogicFileDataProvider, or the casts throw.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.gdrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class GDriveDataViewProvider extends LegacyDataViewProviderBase {
	/**
	 * Ids that processOptionsMenu keeps visible; needMenu scans this array linearly, so order does
	 * not matter.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE };
	
	@Override
	public String getTitle() {
		GDriveDataProvider p = (GDriveDataProvider) this.getDataSource();
		return p.getCurrentHumanReadablPath();
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		// List rows always show ctv_sel and hide tv_file_info; grid rows leave both untouched.
		holder.ctv_sel.setVisibility(View.VISIBLE);
		holder.tv_file_info.setVisibility(View.GONE);

		FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		// type 1 is a folder
		if (file.getType() == 1) {
			holder.iv.setImageResource(R.drawable.folder);
		} else {
			GDriveDataProvider gp = (GDriveDataProvider) this.getDataSource();
			// List rows choose the image from the Drive mime type at this position, while grid
			// rows use the base class's setImageBasedOnFileType instead.
			setImageBasedOnMimeType(gp.getMimeType(position), position, holder.iv);
		}
		holder.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) this.getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		// type 1 is a folder
		if (file.getType() == 1) {
			holder.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, holder.iv);
		}
		holder.tv.setText(file.getName());
	}
	
	@Override
	public String getTabName() {
        return this.getLister().getString(R.string.gdrive_short);
	}
	
	private boolean needMenu(int id) {
		for(int i = 0; i < menuArr.length; i++) {
			if(menuArr[i] == id)
				return true;
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		// Each id in the first column of SYS_MENU_IMG ends up visible only if it is in menuArr and
		// hidden otherwise; menu items whose ids are not in SYS_MENU_IMG are not touched.
		for(int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if(this.needMenu(id))
				item.setVisible(true);
			else
				item.setVisible(false);
		}
	}
	
    @Override
    public int getMenuBarId() {
        return 29;
    }
}
