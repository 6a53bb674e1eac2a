/*
 * Renders Box entries for a legacy file tab in list and grid form. Each fill method casts the data
 * source to a logic-file provider and reads the entry at the given position. It shows the folder
 * icon for directories, defers to the base class's type-based image otherwise, and then sets the
 * name. The header path falls back to the localized Box label when the provider gives none.
 */
package obbetra.filexpert.dataprovider.cloud.boxnet;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class BoxnetDataViewProvider extends LegacyDataViewProviderBase 
{
	@Override
	public String getReadablePath() {
		BoxnetDataProvider p = (BoxnetDataProvider)getDataSource();
		String path = p.getReadablePath();
		// When the provider returns null, the header shows the same localized Box label that
		// getTabName returns.
		if(path == null)
			path = getLister().getString(R.string.boxnet);
		
		return path;
	}
	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) 
	{
		if(lvh.ctv_fav != null)
		{
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		// Unlike the grid cell, the list row hides the favourite toggle and the file-info line and
		// always shows the selection check box.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider p = (FeLogicFileDataProvider)this.getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		
		// type 1 is a directory
		if(f.getType() == FeLogicFile.TYPE_DIR)
		{
			lvh.iv.setImageResource(R.drawable.img_folder_icon);
		}
		else
		{
			setImageBasedOnFileType(position, lvh.iv);
		}		
		lvh.tv.setText(f.getName());
	}
	

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) 
	{
		FeLogicFileDataProvider p = (FeLogicFileDataProvider)this.getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		if(f.getType() == FeLogicFile.TYPE_DIR)
		{
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		}
		else
		{
			this.setImageBasedOnFileType(position,gvh.iv);
		}
		
		gvh.tv.setText(f.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.boxnet);
	} 
	
	@Override
	public int getMenuBarId()
	{
		return 29;
	}
}
