/*
 * Renders the current tag's file entries in list and grid form, reading names, paths and types
 * from TagItemDataProvider. Folders get the folder icon and other entries an image chosen by file
 * type; the list view also always shows the full path under the name. The readable path and the
 * tab name are both the tag's name.
 */
package obbetra.filexpert.dataprovider.tag.tagitem;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;

public class TagItemDataViewProvider extends ThumbDataViewProviderBase {
	

	@Override
	public String getReadablePath() {
		TagItemDataProvider provider = (TagItemDataProvider) getDataSource();
		return provider.getReadablePath();
	}

	/**
	 * 获取Tab的名字供其他Provider显示
	 */
	@Override
	public String getTabName() {
		TagItemDataProvider provider = (TagItemDataProvider) getDataSource();
		return provider.getReadablePath();
	}
	
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position) {
		// The favourite toggle may be absent from the list layout, so it is checked for null
		// before being hidden.
		if (lvh.ctv_fav != null) {
			lvh.ctv_fav.setVisibility(View.GONE);
		}
		
		TagItemDataProvider provider = (TagItemDataProvider) getDataSource();
		lvh.tv.setText(provider.getName(position));
		lvh.tv_file_info.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setText(provider.getPath(position));
		// 类型1为目录
		if (provider.getWritableLogicFile(position).getType() == FeLogicFile.TYPE_DIR) {
			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		} else {
			setImageBasedOnFileType(position, lvh.iv);
		}
	}

	@Override
	public int getMenuBarId() {
		return 3;
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		TagItemDataProvider provider = (TagItemDataProvider) getDataSource();
		vh.tv.setText(provider.getName(position));
		// Same directory test as the list view, but the grid view shows no path line.
		if (provider.getWritableLogicFile(position).getType() == FeLogicFile.TYPE_DIR) {
			vh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.img_folder_icon));
		} else {
			setImageBasedOnFileType(position, vh.iv);
		}
	}
}
