/*
 * Renders SkyDrive pages from the SkyDriveDataProvider returned by getDataSource. It takes the
 * breadcrumb path from that provider and falls back to the skydrive label before any folder has
 * loaded. List and grid cells show a folder icon for directories, a type-based image for other
 * entries, and the entry's name.
 */
package obbetra.filexpert.dataprovider.cloud.skydrive;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class SkyDriveDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		// The cast assumes this view is always paired with a SkyDriveDataProvider.
		SkyDriveDataProvider bddp = (SkyDriveDataProvider) getDataSource();
		String aPath = bddp.getReadablePath();
		if (aPath == null) {
			aPath = getLister().getString(R.string.skydrive);
		}
		return aPath;
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.skydrive);
	}

	@Override
	public int getMenuBarId() {
		return 29;
	}

	@Override
	public void fillListItemView(ListViewHolder aTag, int pos) {
		if(aTag.ctv_fav!=null)aTag.ctv_fav.setVisibility(View.GONE);
		aTag.ctv_sel.setVisibility(View.VISIBLE);
		aTag.tv_file_info.setVisibility(View.GONE);
		SkyDriveDataProvider aProvider = (SkyDriveDataProvider) getDataSource();
		FeLogicFile aFile = aProvider.getWritableLogicFile(pos);
		if (aFile != null) {
			if (aFile.getType()==FeLogicFile.TYPE_DIR) {
				aTag.iv.setImageResource(R.drawable.img_folder_icon);
			}
			else {
				setImageBasedOnFileType(pos, aTag.iv);
			}
			aTag.tv.setText(aFile.getName());
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder aGridHolder, int pos) {
		SkyDriveDataProvider aProvider = (SkyDriveDataProvider) getDataSource();
		FeLogicFile aFile = aProvider.getWritableLogicFile(pos);
		if (aFile != null) {
			if (aFile.getType()==FeLogicFile.TYPE_DIR) {
				aGridHolder.iv.setImageResource(R.drawable.img_folder_icon);
			}
			else {
				setImageBasedOnFileType(pos, aGridHolder.iv);
			}
			aGridHolder.tv.setText(aFile.getName());
		}
	}

}
