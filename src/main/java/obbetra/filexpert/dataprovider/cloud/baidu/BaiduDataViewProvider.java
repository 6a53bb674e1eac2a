/*
 * Renders Baidu cloud rows for list and grid views from BaiduDataProvider's current listing,
 * choosing a folder icon for directories and a type-based icon otherwise.
 */
package obbetra.filexpert.dataprovider.cloud.baidu;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class BaiduDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.baidu);
	}

	@Override
	public String getReadablePath() {
		return getDataSource().getCurrentPath();
	}

	/**
	 * The favorite toggle and info line are hidden and the selection box is shown; icon and text
	 * are left untouched when the provider has no row at position.
	 */
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// disable
		if (lvh.ctv_fav != null) {
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		// ctv_sel is always visible
		lvh.ctv_sel.setVisibility(View.VISIBLE);

		lvh.tv_file_info.setVisibility(View.GONE);

		BaiduDataProvider p = (BaiduDataProvider) getDataSource();
		BaiduFile file = p.getBaiduFile(position);

		if (file != null) {
			if (file.type == BaiduKeys.FileType.DIR) {
				lvh.iv.setImageResource(R.drawable.img_folder_icon);
			} else {
				setImageBasedOnFileType(position, lvh.iv);
			}

			lvh.tv.setText(file.name);
		}

	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		// Grid cells go through a fresh BaiduLogicFile per position, where type 1 means directory.
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		if (file.getType() == 1) {
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(position, gvh.iv);
		}

		gvh.tv.setText(file.getName());
	}

	@Override
	public int getMenuBarId() {
		// Matches the provider's getHandleMode.
		return 29;
	}
}
