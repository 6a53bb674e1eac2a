/*
 * Renders cloud-disk entries in list and grid views: each cell shows a folder icon or a type-based
 * icon plus the name, read from the data source by position. The tab title and fallback path share
 * one string resource.
 */
package obbetra.filexpert.dataprovider.cloud.vdisk;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class VdiskDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		VdiskDataProvider p = (VdiskDataProvider) getDataSource();
		String ret = p.getReadablePath();
		// When the provider reports no path, the service name shows instead.
		return ret != null ? ret : getLister().getString(R.string.vdisk);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		
		// ctv_fav may be missing from the layout. Each row shows the selection box and hides the
		// info line.
		if (lvh.ctv_fav != null)
			lvh.ctv_fav.setVisibility(View.GONE);
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		// The data source must implement FeLogicFileDataProvider and hold an entry at this
		// position.
		FeLogicFile f = p.getWritableLogicFile(position);
		if (f.getType() == FeLogicFile.TYPE_DIR) {
			lvh.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(position, lvh.iv);
		}
		lvh.tv.setText(f.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {

		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		if (f.getType() == FeLogicFile.TYPE_DIR) {
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		} else {
			setImageBasedOnFileType(position, gvh.iv);
		}
		gvh.tv.setText(f.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.vdisk);
	}
	
	@Override
	public int getMenuBarId() {
		return 29;
	}

}
