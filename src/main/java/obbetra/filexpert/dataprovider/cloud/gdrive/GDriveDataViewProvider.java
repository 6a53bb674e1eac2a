/*
 * Draws list and grid rows for a Drive listing by reading entries by position from its data
 * source, which it casts to GDriveDataProvider, so it must be paired with that provider. Folders
 * get the folder icon; files get an icon chosen by mime type in list rows and by file type in grid
 * rows.
 */
package obbetra.filexpert.dataprovider.cloud.gdrive;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class GDriveDataViewProvider extends LegacyDataViewProviderBase {
	@Override
	public String getReadablePath() {
		// The human-readable path is kept by the provider and changes on forward navigation.
		GDriveDataProvider p = (GDriveDataProvider) getDataSource();
		return p.getCurrentHumanReadablPath();
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int pos) {
		// List rows hide the favourite and file-info views and always show the select box.
		if (holder.ctv_fav != null) {
			holder.ctv_fav.setVisibility(View.GONE);
		}
		holder.ctv_sel.setVisibility(View.VISIBLE);
		holder.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider source = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = source.getWritableLogicFile(pos);
		if (file.getType() == FeLogicFile.TYPE_DIR) {
			holder.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			GDriveDataProvider gp = (GDriveDataProvider) getDataSource();
			setImageBasedOnMimeType(gp.getMimeType(pos), pos, holder.iv);
		}
		holder.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int pos) {
		FeLogicFileDataProvider source = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = source.getWritableLogicFile(pos);
		if (file.getType() == FeLogicFile.TYPE_DIR) {
			holder.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(pos, holder.iv);
		}
		holder.tv.setText(file.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.gdrive_short);
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}
}
