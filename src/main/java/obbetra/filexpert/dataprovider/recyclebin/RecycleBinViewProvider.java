/*
 * Draws the recycle-bin list and grid. The tab name and path both show the recycle-bin label. Each
 * row takes its name from the provider and shows a folder icon when the recorded type is 1,
 * otherwise an icon based on the file type.
 */
package obbetra.filexpert.dataprovider.recyclebin;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class RecycleBinViewProvider extends LegacyDataViewProviderBase {

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.recycleBin);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.recycleBin);
	}


	@Override
	public int getMenuBarId() {
		return 80;
	}

	@Override
	public void fillListItemView(ListViewHolder iv, int position) {
		
		RecycleBinDataProvider provider = (RecycleBinDataProvider)getDataSource();
		// Returns the stored VORecycleBin, which holds the type used below.
		VORecycleBin vo = (VORecycleBin) provider.getSinglePasteDataCopy(position) ;
		iv.ctv_fav.setVisibility(View.GONE);
		iv.tv.setText(provider.getName(position));
		
		// ManagerRecycleBin records 1 for directories when it adds plain File items.
		if(vo.getFileType() == 1){
			iv.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		}else{
			setImageBasedOnFileType(position,iv.iv);
		}

	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {

		RecycleBinDataProvider provider = (RecycleBinDataProvider)getDataSource();
		VORecycleBin vo = (VORecycleBin) provider.getSinglePasteDataCopy(position) ;
		gvh.tv.setText(provider.getName(position));
		if(vo.getFileType() == 1){
			gvh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		}else{
			setImageBasedOnFileType(position,gvh.iv);
		}
	}

}
