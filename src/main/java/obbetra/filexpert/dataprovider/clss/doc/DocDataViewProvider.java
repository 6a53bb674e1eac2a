/*
 * Draws the top-level documents page: each list row or grid cell shows the category label and icon
 * that DocDataProvider reads from columnTypes at that position, the tab and readable path both
 * show the fixed documents string, and shouldShowPath returns false.
 */
package obbetra.filexpert.dataprovider.clss.doc;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class DocDataViewProvider extends LegacyDataViewProviderBase {


	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.documents);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.documents);
	}


	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		DocDataProvider d = (DocDataProvider) getDataSource();
		vh.tv.setText(d.getName(position));
		// The icon comes from the category table, not from a file type, since each row is a
		// category.
		vh.iv.setImageDrawable(getLister().getResources().getDrawable(
				d.getClassImageResource(position)));
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		DocDataProvider d = (DocDataProvider) getDataSource();
		gvh.tv.setText(d.getName(position));
		gvh.iv.setImageDrawable(getLister().getResources().getDrawable(
				d.getClassImageResource(position)));
	}

	@Override
	public int getMenuBarId() {
		return 123;
	}

	@Override
	public boolean shouldShowPath() {
		return false;
	}


}
