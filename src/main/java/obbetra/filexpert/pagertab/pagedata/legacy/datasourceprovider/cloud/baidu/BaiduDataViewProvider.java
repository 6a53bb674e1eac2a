/*
 * Renders rows and grid cells of a cloud-drive listing and limits the options menu for that page.
 * List rows read BaiduFile entries from the data provider by position, while grid cells read logic
 * files built from its raw entries. Both therefore rely on the provider's parallel lists matching
 * the adapter positions.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFile;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.cloud.baidu.BaiduKeys.FileType;

public class BaiduDataViewProvider extends LegacyDataViewProviderBase {
	/**
	 * Option-menu ids that stay visible; every other id in FileLister.SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE };

	@Override
	public String getTabName() {
		return getLister().getString(R.string.baidu);
	}

	@Override
	public String getTitle() {
		return mPageData.getCurrentPath();
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// The selection checkbox is shown and the info line hidden; icon and text are skipped when
		// the provider has no row at this position.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);

		BaiduDataProvider p = (BaiduDataProvider) getDataSource();
		BaiduFile file = p.getBaiduFile(position);
		if (file != null) {

			if (file.type == FileType.DIR) {
				lvh.iv.setImageResource(R.drawable.folder);
			} else {
				setImageBasedOnFileType(position, lvh.iv);
			}

			lvh.tv.setText(file.name);
		}

	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		if (file.getType() == FileType.DIR) {
			gvh.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	private boolean needMenu(int id) {
		boolean result = false;
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				result = true;
				break;
			}
		}

		return result;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks every system menu id and sets its visibility by membership in menuArr.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}
}
