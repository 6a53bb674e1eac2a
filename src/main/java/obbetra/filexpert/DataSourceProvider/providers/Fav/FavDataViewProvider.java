/*
 * Draws the bookmark tab from FavDataProvider. List rows always show the name plus the bookmarked
 * path, and grid cells show the name only. Both use a folder icon for directories and a type-based
 * icon otherwise. processOptionsMenu hides every system menu entry that is not in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.Fav;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class FavDataViewProvider extends FeDataViewProviderBase {
	@Override
	public String getTitle() {
		return getLister().getString(R.string.bookmark);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.bookmark);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		FavDataProvider provider = (FavDataProvider) getDataSource();
		lvh.tv.setText(provider.getName(position));

		lvh.tv_file_info.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setText(provider.getPath(position));

		// Builds a logic file from the bookmark path just to read its type; type 1 is drawn as a
		// folder.
		if (provider.getWritableLogicFile(position).getType() == 1) {

			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.folder));
		} else {
			this.setImageBasedOnFileType(position, lvh.iv);
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {

		vh.tv.setText(getDataSource().getName(position));
		FavDataProvider provider = (FavDataProvider) getDataSource();
		if (provider.getWritableLogicFile(position).getType() == 1) {

			vh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.folder));
		} else {
			this.setImageBasedOnFileType(position, vh.iv);
		}
	}

	/**
	 * Unlike the video tab, this set keeps SYS_BATCH and leaves out search.
	 */
	private int[] menuArr = { R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.SYS_BATCH, R.id.SYS_MORE };

	@Override
	public int getToolbarId() {
		return R.id.toolbar_bookmark;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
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
	public void processOptionsMenu(Menu menu) {

		// Visibility is set for every system entry, so any id absent from menuArr is hidden.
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
}
