/*
 * Draws SugarSync entries in list and grid views and limits the options menu to a fixed set of
 * items. Each item view asks the data source for the entry at its position; regular and sync
 * folders get a folder icon, and other entries get an icon chosen by file type. processOptionsMenu
 * walks FileLister.SYS_MENU_IMG and shows only the ids listed in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.sugarsync;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class SugarSyncDataViewProvider extends LegacyDataViewProviderBase {
	// menu items shown for this provider
	private int[] menuArr = new int[] {
			 R.id.SYS_SORT, R.id.menu_grid_batch,
			 R.id.menu_search, 
			 R.id.SYS_CREATE,
			 R.id.SYS_MORE};

	@Override
	public String getTitle() {
		return "Not supported yet";
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// set check visible
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		// do not show file info
		lvh.tv_file_info.setVisibility(View.GONE);

		// get current file
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		// Type 1 regular folders get the folder resource directly.
		if (file.getType() == 1) {
			// set the icon
			lvh.iv.setImageResource(R.drawable.folder);
		} else {
			// set the icon
			setImageBasedOnFileType(position, lvh.iv);

			// A sync folder first gets a file-type icon, which is then replaced with the skinned
			// folder drawable.
			if (file.getType() == SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER) {
				// set icon
				lvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
			}
		}
		// set text
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		// get current file
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		if (file.getType() == 1) {
			// set the icon
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			// set the icon
			setImageBasedOnFileType(position, gvh.iv);

			// As in the list view, a sync folder's file-type icon is replaced by the skinned
			// folder drawable.
			if (file.getType() == SugarSyncDataProvider.TYPE_SUGARSYNC_SYNC_FOLDER) {
				// set icon
				gvh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
			}
		}
		// set text
		gvh.tv.setText(file.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.sugarsync);
	}

	/**
	 * A linear scan, which is enough for the five ids in menuArr.
	 */
	private boolean needMenu(int itemId) {
		boolean need = false;
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == itemId) {
				need = true;
				break;
			}
		}
		return need;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			// The item is used without a null check, so every id in SYS_MENU_IMG must exist in the
			// menu.
			MenuItem m = menu.findItem(menuId);

			if (needMenu(menuId)) {
				m.setVisible(true);
				continue;
			}
			m.setVisible(false);
		}
	}

	@Override
	public int getMenuBarId() {
		return 0;
	}
}
