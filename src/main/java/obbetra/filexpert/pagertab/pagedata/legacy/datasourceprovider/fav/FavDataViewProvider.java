/*
 * Draws each bookmark row from FavDataProvider: the name, the path as the info line in list mode,
 * and an icon chosen by resolving the bookmark to a logic file. Type 1 targets get the folder
 * drawable, and other targets get the icon from setImageBasedOnFileType. processOptionsMenu shows
 * only the system menu ids listed in menuArr.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.fav;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;

public class FavDataViewProvider extends LegacyDataViewProviderBase {
	/**
	 * Unlike the video page, this set offers SYS_BATCH and leaves out search.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.SYS_BATCH, R.id.SYS_MORE };

	@Override
	public String getTitle() {
		return getLister().getString(R.string.bookmark);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.bookmark);
	}

	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position) {
		FavDataProvider provider = (FavDataProvider)getDataSource();
		lvh.tv.setText(provider.getName(position));
		lvh.tv_file_info.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setText(provider.getPath(position));
		// Each bind resolves the bookmark path to a new logic file just to read its type.
		if (provider.getWritableLogicFile(position).getType() == 1) {
			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.folder));
		} else {
			setImageBasedOnFileType(position, lvh.iv);
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh,
			int position) {
		FavDataProvider provider = (FavDataProvider)getDataSource();
		vh.tv.setText(provider.getName(position));
		if (provider.getWritableLogicFile(position).getType() == 1) {
			vh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.folder));
		} else {
			setImageBasedOnFileType(position, vh.iv);
		}
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Each SYS_MENU_IMG id is made visible only when menuArr contains it; all others are
		// hidden.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		// Returns the same menu bar id, 12, as the video page.
		return 12;
	}
}
