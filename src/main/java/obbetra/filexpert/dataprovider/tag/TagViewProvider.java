/*
 * Draws the tag list from TagDataProvider. Row 0 is the new-tag entry, with a fixed icon and its
 * selection checkbox hidden. Every later row shows the tag's name and a drawable for its colour,
 * in both list and grid layouts.
 */
package obbetra.filexpert.dataprovider.tag;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;

public class TagViewProvider extends LegacyDataViewProviderBase {
	

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.tag);
	}

	/**
	 * 获取Tab的名字供其他Provider显示
	 */
	@Override
	public String getTabName() {
		return getLister().getString(R.string.tag);
	}
	
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder iv, int position) {
		TagDataProvider provider = (TagDataProvider) getDataSource();
		iv.ctv_fav.setVisibility(View.GONE);
		if (position == 0) {
			iv.tv.setText(TagDataProvider.newTag);
			iv.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_tag_new_icon));
			// Hiding the checkbox on row 0 matches TagDataProvider, which ignores long presses on
			// that entry.
			iv.ctv_sel.setVisibility(View.GONE);
		} else {
			iv.tv.setText(provider.getName(position));
			// The raw row position is passed on, because getTagColorDrawable subtracts the
			// fixed-row offset itself.
			iv.iv.setImageDrawable(provider.getTagColorDrawable(position));
		}
	}

	@Override
	public int getMenuBarId() {
		return 0;
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder iv, int position) {
		TagDataProvider provider = (TagDataProvider) getDataSource();
		iv.tv.setText(provider.getName(position));
		if (position == 0) {
			iv.tv.setText(TagDataProvider.newTag);
			iv.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_tag_new_icon));
			// The grid layout's checkbox field is ctv_select, where the list layout uses ctv_sel.
			iv.ctv_select.setVisibility(View.GONE);
		} else {
			iv.tv.setText(provider.getName(position));
			iv.iv.setImageDrawable(provider.getTagColorDrawable(position));
		}
	}
}
