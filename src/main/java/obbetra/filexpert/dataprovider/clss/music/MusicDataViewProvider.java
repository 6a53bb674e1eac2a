/*
 * Renders the top-level music category list: the tab and readable path both show the music label,
 * and list rows and grid cells alike get the category name and icon from MusicDataProvider by
 * position.
 */
package obbetra.filexpert.dataprovider.clss.music;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class MusicDataViewProvider extends LegacyDataViewProviderBase {

	
	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.music);
	}

	@Override
	public int getMenuBarId() {
		return 123;
	}

	@Override
	public boolean shouldShowPath() {
		return false;
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.music);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		MusicDataProvider p = (MusicDataProvider)getDataSource();
		lvh.tv.setText(p.getName(position));
		// Loads the icon resource on each bind; position indexes MusicDataProvider's category
		// table.
		lvh.iv.setImageDrawable(getLister().getResources().getDrawable(p.getClassImageResource(position)));
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		MusicDataProvider p = (MusicDataProvider)getDataSource();
		gvh.tv.setText(p.getName(position));
		gvh.iv.setImageDrawable(getLister().getResources().getDrawable(p.getClassImageResource(position)));
	}

}
