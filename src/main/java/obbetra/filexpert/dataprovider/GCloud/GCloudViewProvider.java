/*
 * View provider for the cloud tab. The title and tab name come from R.string.GCloud, and the path
 * bar is hidden. Each list or grid cell is filled with the name and icon that the data source
 * gives for that position.
 */
package obbetra.filexpert.dataprovider.GCloud;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class GCloudViewProvider extends LegacyDataViewProviderBase{


	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.GCloud);
	}
	
	@Override
	public boolean shouldShowPath() {
		return false;
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.GCloud);
	}
	
	@Override
	public int getMenuBarId() {
		return 789;
	}
	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// Casting the data source means this provider works only with a GCloudDataProvider. Any
		// other source throws ClassCastException.
		GCloudDataProvider dataSource = (GCloudDataProvider)getDataSource();
		// List rows hide the favourite checkbox, while grid cells have none to hide.
		lvh.ctv_fav.setVisibility(View.GONE);
		lvh.tv.setText(dataSource.getName(position));
		lvh.iv.setImageResource(dataSource.getDrawableId(position));
	}
	
	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		GCloudDataProvider dataSource = (GCloudDataProvider)getDataSource();
		gvh.tv.setText(dataSource.getName(position));
		gvh.iv.setImageResource(dataSource.getDrawableId(position));
	}
	
}
