/*
 * Renders the ebook category page: the tab and readable path both show the ebook title, and the
 * path bar is hidden. Each list or grid cell takes its label and icon by position from the data
 * source, which must be an EbookDataProvider or the cast fails.
 */
package obbetra.filexpert.dataprovider.clss.ebook;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class EbookDataViewProvider extends LegacyDataViewProviderBase {

	@Override
	public int getMenuBarId() {
		return 123;
	}

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.e_book);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.e_book);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int pos) {
		EbookDataProvider edp = (EbookDataProvider) getDataSource();
		lvh.tv.setText(edp.getName(pos));
		// The icon id comes from column 2 of the group table at the same position.
		lvh.iv.setImageDrawable(getLister().getResources().getDrawable(edp.getClassImageResource(pos)));
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int pos) {
		EbookDataProvider edp = (EbookDataProvider) getDataSource();
		gvh.tv.setText(edp.getName(pos));
		gvh.iv.setImageDrawable(getLister().getResources().getDrawable(edp.getClassImageResource(pos)));
	}

	@Override
	public boolean shouldShowPath() {

		return false;
	}

}
