/*
 * Renders Dropbox entries for a legacy file tab in list and grid form. Each fill method reads the
 * entry at the position from the logic-file provider, picks the folder icon for directories or the
 * base class's type-based icon otherwise, and sets the name. The readable path comes from the
 * provider's current-path logic file, and falls back to the tab name when there is none.
 */
package obbetra.filexpert.dataprovider.cloud.dropbox;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class DropboxDataViewProvider extends LegacyDataViewProviderBase 
{
	@Override
	public String getReadablePath() {
		DropboxDataProvider p = (DropboxDataProvider)getDataSource();
		FeLogicFile f = p.getCurrentPathLogicFile();
		if(f != null)
			return f.getHumanReadablePath();
		else
			return this.getTabName();
		
	}
	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) 
	{
		if(lvh.ctv_fav != null)
		{
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		
		lvh.tv_file_info.setVisibility(View.GONE);
		
		FeLogicFileDataProvider p = (FeLogicFileDataProvider)this.getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		// A null entry returns early, after favourite and info have been hidden but before the
		// icon and text are set, so those two keep whatever the holder already showed.
		if(f == null)
			return;
		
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
		// Same null guard as the list row, but the grid cell changes no visibility before it.
		if(f == null)
			return;
		if(f.getType() == FeLogicFile.TYPE_DIR)
		{
			gvh.iv.setImageResource(R.drawable.img_folder_icon);
		}
		else
		{
			setImageBasedOnFileType(position,gvh.iv);
		}
		
		gvh.tv.setText(f.getName());
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.dropbox);
	} 
	
	@Override
	public int getMenuBarId()
	{
		return 29;
	}
	
}
