/*
 * Supplies the views for the cloud-disk listing. The title comes from the data source's current
 * listing path. Each list row or grid cell is filled from the logic file at that position, and
 * directories are drawn with the folder icon. The options menu is cut down to the ids in menuArr,
 * so another system menu item appears on this tab only if its id is added there.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.vdisk;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class VdiskDataViewProvider extends LegacyDataViewProviderBase {
	/**
	 * Menu ids left visible on this tab; needMenu finds an id here by a linear search.
	 */
	private int[] menuArr  = new int[]{
	            R.id.SYS_SORT,
	            R.id.menu_grid_batch,
	            R.id.menu_search,
	            R.id.SYS_CREATE,
	            R.id.SYS_MORE,
	        };
	
	
	@Override
	public String getTitle() {
		// The data source is cast to the disk provider, so this view provider must only be paired
		// with a VdiskDataProvider.
		final VdiskDataProvider p = (VdiskDataProvider) getDataSource();
		String path = p.getListingPath();
		// With no listing path yet, the title falls back to the localized disk name, the same text
		// getTabName returns.
		if( path == null ) {
			path = this.getLister().getString( R.string.vdisk );
		}
		return path;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// List rows always show the selection checkbox and hide the info line; grid cells set
		// neither.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);

		final FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		final FeLogicFile file = p.getWritableLogicFile(position);

		// type 1 is a directory
		if (file.getType() == 1) {
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			// Icons for non-directory entries are picked by position through the base class
			// helper, not from the file object.
			this.setImageBasedOnFileType(position, lvh.iv);
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		final FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		final FeLogicFile file = p.getWritableLogicFile(position);

		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			this.setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	@Override
	public String getTabName() {
		String title = this.getLister().getString( R.string.vdisk );
        return title;
	}
	
	private boolean needMenu( int menuid ) {
		boolean found = false;
		for (int i = 0; i < menuArr.length; ++i) {
			if (menuArr[i] == menuid) {
				found = true;
				break;
			}
		}
		return found;
	}
	@Override
	public void processOptionsMenu(Menu menu) {
		// Visits each system menu entry by the id in its first column: ids found in menuArr are
		// shown, and every other one is hidden.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; ++i) {
			final int id = FileLister.SYS_MENU_IMG[i][0];
			final MenuItem m = menu.findItem(id);
			if (! needMenu( id ) ) {
				m.setVisible(false);
			} else {
				m.setVisible(true);
			}
		}
	}
	
	@Override
	public int getMenuBarId() {
		// Constant menu bar id handed to the caller.
		return 29;
	}
}
