/*
 * Fills SugarSync list and grid rows from the shared data source by position, picking a folder
 * icon or a type-based image, and gives the path text, falling back to the tab name when no
 * current folder is known.
 */
package obbetra.filexpert.dataprovider.cloud.sugarsync;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class SugarSyncDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		SugarSyncDataProvider p = (SugarSyncDataProvider) getDataSource();
		// A null current file, or a NullPointerException while fetching it, falls through to the
		// tab name.
		try{
			FeLogicFile f = p.getCurrentPathLogicFile();
			if(f != null ) return f.getHumanReadablePath();
		}catch(NullPointerException e){
			e.printStackTrace();
		}
	
		return getTabName();
	}
	
	@Override
	public void fillListItemView(ListViewHolder listHolder, int position) {
		// The favourite box may be absent from the holder, so it is null-checked; the selection
		// box is not.
		if( listHolder.ctv_fav != null )
			listHolder.ctv_fav.setVisibility(View.GONE);
		listHolder.ctv_sel.setVisibility(View.VISIBLE);
		
		listHolder.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		if (file.getType() == FeLogicFile.TYPE_DIR) { // folder
			listHolder.iv.setImageResource(R.drawable.img_folder_icon);
		} else { // file.
			setImageBasedOnFileType(position, listHolder.iv);
			// The type-based image is set first, then replaced for SugarSync folders, so they show
			// the same icon as ordinary directories.
			if( file.getType() == FeLogicFile.TYPE_SUGAR_DIR ){
				listHolder.iv.setImageDrawable(getLister().getResources().getDrawable(
						R.drawable.img_folder_icon));
			}
		}
		listHolder.tv.setText(file.getName());
		
	}

	@Override
	public void fillGridItemView(GridViewHolder gridHolder, int position) {
		// Same icon choice as the list view, but leaves the holder's other views untouched.
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = p.getWritableLogicFile(position);

		if (file.getType() == FeLogicFile.TYPE_DIR) { // folder
			gridHolder.iv.setImageResource(R.drawable.img_folder_icon);
		} else { // file.
			setImageBasedOnFileType(position, gridHolder.iv);
			if( file.getType() == FeLogicFile.TYPE_SUGAR_DIR ){
				gridHolder.iv.setImageDrawable(getLister().getResources().getDrawable(
						R.drawable.img_folder_icon));
			}
		}
		gridHolder.tv.setText(file.getName());
		
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.sugarsync);
	}
	

	@Override
	public int getMenuBarId() {
		return 29;
	}
}
