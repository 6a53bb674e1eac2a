/*
 * Renders the document classification listing with the file name in each cell, the path as a
 * second line in detailed lists, and an icon picked by file type; it has no thumbnail support.
 * processOptionsMenu hides every system menu entry except the four ids in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Document;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class DocDataViewProvider extends FeDataViewProviderBase {

	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE, };

	@Override
	public String getTitle() {
		return getLister().getString(R.string.documents);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.docs);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.tv.setText(getDataSource().getName(position));
		// In the detailed layout the second text line is made visible and shows the full path;
		// simple lists leave it untouched.
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, lvh.iv);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		gvh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, gvh.iv);
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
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
		// Column 0 of each SYS_MENU_IMG row is a menu id; it is shown only when needMenu finds it
		// in menuArr.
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
