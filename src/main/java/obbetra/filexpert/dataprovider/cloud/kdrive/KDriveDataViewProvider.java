/*
 * Supplies the kdrive tab's display. Its readable path comes from the current logic file, falling
 * back to the tab name taken from the string resources, and list rows and grid cells are filled
 * from the logic file at each position. Both fillers read the data source as a
 * FeLogicFileDataProvider, while getReadablePath casts it to KDriveDataProvider.
 */
package obbetra.filexpert.dataprovider.cloud.kdrive;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class KDriveDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		// The cast assumes the tab's data source is a KDriveDataProvider. A NullPointerException
		// while resolving the current path is logged and swallowed.
		KDriveDataProvider p = (KDriveDataProvider) getDataSource();
		try {
			FeLogicFile f = p.getCurrentPathLogicFile();
			if (f != null) {
				return f.getHumanReadablePath();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Reached when there is no current path file or an exception was caught.
		return getTabName();
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.kdrive);
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh,
			int position) {
		// Some row layouts may lack ctv_fav, so it is null-checked, while ctv_sel and tv_file_info
		// are used unchecked.
		if (lvh.ctv_fav != null) {
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		// Directories get the fixed folder icon. Other files get an icon chosen by file type for
		// the same position.
		if (file.getType() == FeLogicFile.TYPE_DIR) {
			lvh.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(position, lvh.iv);
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder gvh,
			int position) {
		// Grid cells set only the icon and name, with no selection or info views.
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);
		if (file.getType() == FeLogicFile.TYPE_DIR) {
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(file.getName());
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}

}
