/*
 * Renders the compressed-archive classification listing: names in list and grid cells, the path on
 * a second line in detailed lists, and icons chosen by file type. It offers no per-file thumbnail,
 * since getThumb returns null for every tag, and it shows only the menu ids in menuArr.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.CompressedPackage;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.DataSourceProvider.DataThumbViewProvider;
import obbetra.filexpert.DataSourceProvider.FeDataProvider;
import obbetra.filexpert.DataSourceProvider.FeDataViewProviderBase;
import obbetra.filexpert.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;

public class CompressedPackageDataViewProvider extends FeDataViewProviderBase
		implements DataThumbViewProvider {

	/**
	 * Whitelist of menu ids that processOptionsMenu keeps visible.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE, };

	public CompressedPackageDataViewProvider(FeDataProvider provider) {
		super(provider);
	}

	public CompressedPackageDataViewProvider() {

	}

	@Override
	public String getTabName() {

		// Tab name and title resolve to the same string resource.
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public Drawable getThumb(String itemTag) {
		// No archive thumbnail is produced; the item icon comes only from setImageBasedOnFileType.
		return null;
	}

	@Override
	public String getThumbTag(int position) {
		// The cast ties this view to a CompressedPackageDataProvider; the returned path serves as
		// the thumbnail tag.
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider) getDataSource();
		return mdp.getPath(position);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.tv.setText(getDataSource().getName(position));
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider) getDataSource();
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, lvh.iv);
	}

	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, vh.iv);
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
		// Walks every system menu id from column 0 of SYS_MENU_IMG and sets its visibility by
		// membership in menuArr.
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
