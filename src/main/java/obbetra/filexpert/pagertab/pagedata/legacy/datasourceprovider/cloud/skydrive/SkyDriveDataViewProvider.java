/*
 * Draws the SkyDrive listing and picks which options-menu items show. Rows and grid cells read
 * items from the SkyDriveDataProvider by position, and type 1 gets the folder icon while other
 * types get a type-based icon. The title is the provider's listing path.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.skydrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class SkyDriveDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getTitle() {
		// The title is the listed path; before the first successful listing it is null, and the
		// SkyDrive string resource is shown instead.
		SkyDriveDataProvider p = (SkyDriveDataProvider) this.getDataSource();
		String path = p.getListingPath();
		if (path == null) {
			path = getLister().getString(R.string.skydrive);
		}
		return path;
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.skydrive);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// List rows always show the selection box and hide the info line, leaving only the icon
		// and name.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);

		SkyDriveDataProvider p = (SkyDriveDataProvider) this.getDataSource();

		FeLogicFile file = p.getWritableLogicFile(position);
		if (file != null) {

			if (file.getType() == 1) {
				lvh.iv.setImageResource(R.drawable.folder);
			} else {
				setImageBasedOnFileType(position, lvh.iv);
			}
			lvh.tv.setText(file.getName());
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {

		SkyDriveDataProvider p = (SkyDriveDataProvider) this.getDataSource();

		FeLogicFile file = p.getWritableLogicFile(position);

		if (file != null) {

			if (file.getType() == 1) {
				gvh.iv.setImageResource(R.drawable.folder);
			} else {
				setImageBasedOnFileType(position, gvh.iv);
			}
			gvh.tv.setText(file.getName());
		}
	}

	/**
	 * Ids of options items kept visible; every other item in FileLister.SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search,
			R.id.SYS_CREATE, R.id.SYS_MORE };

	/**
	 * Linear search of menuArr for the id.
	 */
	private boolean needMenu(int rId) {
		int length = menuArr.length;
		boolean support = false;
		for (int i = 0; i < length; i++) {
			if (menuArr[i] == rId) {
				support = true;
				break;
			}
		}
		return support;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// The first column of each SYS_MENU_IMG row is a menu item id; that item is shown only
		// when needMenu accepts it.
		int length = FileLister.SYS_MENU_IMG.length;
		for (int i = 0; i < length; i++) {
			int rId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem actionItem = menu.findItem(rId);
			if (needMenu(rId)) {
				actionItem.setVisible(true);
			} else {
				actionItem.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}

}
