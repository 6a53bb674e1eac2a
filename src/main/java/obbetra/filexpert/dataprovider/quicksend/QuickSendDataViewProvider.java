/*
 * Draws the rows of QuickSendDataProvider: list items show name, description and icon, while grid
 * items show only name and icon. The readable path joins the GCloud and quick_send strings with
 * File.separator.
 */
package obbetra.filexpert.dataprovider.quicksend;

import android.view.View;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class QuickSendDataViewProvider extends LegacyDataViewProviderBase{

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.GCloud)+File.separator+
		           getLister().getString(R.string.quick_send);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.quick_send);
	}

	@Override
	public int getMenuBarId() {
		return 789;
	}
	
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		// The cast throws ClassCastException unless the attached data source is a
		// QuickSendDataProvider.
		QuickSendDataProvider qsDataProvider =	(QuickSendDataProvider) getDataSource();

		lvh.tv.setText(qsDataProvider.getName(position));
		lvh.tv_file_info.setVisibility(View.VISIBLE);
		// getNameInfo returns a string resource id, so this uses the resource overload of setText.
		lvh.tv_file_info.setText(qsDataProvider.getNameInfo(position));
		lvh.iv.setImageDrawable(getLister().getResources().getDrawable(qsDataProvider.getClassImageResource(position)));
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		QuickSendDataProvider qsDataProvider =	(QuickSendDataProvider) getDataSource();	
		gvh.tv.setText(qsDataProvider.getName(position));
		gvh.iv.setImageDrawable(getLister().getResources().getDrawable(qsDataProvider.getClassImageResource(position)));
	}
	
}
