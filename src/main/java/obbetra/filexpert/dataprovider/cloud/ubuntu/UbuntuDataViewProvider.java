/*
 * Renders the Ubuntu One listing: it supplies the tab title, a menu bar id, the list and grid
 * rows, and the path shown to the user. Both row fillers read each entry by position from the data
 * source cast to FeLogicFileDataProvider. They show a folder icon for directories and otherwise an
 * icon chosen from the file type. getReadablePath casts the same source to UbuntuDataProvider, so
 * the source must be castable to both types or a ClassCastException is thrown.
 */
package obbetra.filexpert.dataprovider.cloud.ubuntu;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class UbuntuDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.ubuntu_c_box);
	}

	@Override
	public int getMenuBarId() {		
		return 29;
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// Some row layouts may lack the favourite toggle, hence the null check. Cloud rows keep
		// the selection box but hide the favourite toggle and the info line.
		if (lvh.ctv_fav != null)
		{
			lvh.ctv_fav.setVisibility(View.GONE);
		}

		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);

		FeLogicFileDataProvider dataProvider = (FeLogicFileDataProvider) getDataSource();
		// Position indexes the provider's logic-file list, so it must be within range.
		FeLogicFile file = dataProvider.getWritableLogicFile(position);
		// type 1 is a folder
		if(file.getType()==FeLogicFile.TYPE_DIR){
			lvh.iv.setImageResource(R.drawable.img_folder_icon);
		}else{
			setImageBasedOnFileType(position, lvh.iv);
			if (file.getType()==FeLogicFile.TYPE_DIR) {
				lvh.iv.setImageDrawable(this
						.getLister().getResources()
						.getDrawable(R.drawable.img_folder_icon));
			}
		}
		lvh.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		FeLogicFileDataProvider dataProvider = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = dataProvider.getWritableLogicFile(position);
		if(file.getType()==FeLogicFile.TYPE_DIR){
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		}else{
			setImageBasedOnFileType(position, gvh.iv);
			if (file.getType()==FeLogicFile.TYPE_DIR) {
				gvh.iv.setImageDrawable(this
						.getLister().getResources()
						.getDrawable(R.drawable.img_folder_icon));
			}
		}
		gvh.tv.setText(file.getName());
	}

	@Override
	public String getReadablePath() {
		UbuntuDataProvider dataProvider = (UbuntuDataProvider) getDataSource();
		String path = dataProvider.getReadablePath();
		// A null provider path falls back to the same string used as the tab title.
		if(path==null)
			path = getLister().getString(R.string.ubuntu_c_box);
		return path;
	}
}
