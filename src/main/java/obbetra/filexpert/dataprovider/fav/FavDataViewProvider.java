/*
 * Renders bookmark rows and grid cells from the FavDataProvider that serves as its data source. It
 * shows each bookmark's name, and in list mode also its path. Folders get the folder icon, and
 * other files get an icon chosen by type.
 */
package obbetra.filexpert.dataprovider.fav;

import android.view.View;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;

public class FavDataViewProvider extends ThumbDataViewProviderBase
{

	@Override
	public String getReadablePath()
	{
		// The bookmark string serves as both the readable path and the tab name.
		return getLister().getString(R.string.bookmark);
	}

	@Override
	public String getTabName()
	{
		return getLister().getString(R.string.bookmark);
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position)
	{
		if (lvh.ctv_fav != null)
		{
			// 收藏夹不需要“收藏文件夹”Button
			lvh.ctv_fav.setVisibility(View.GONE);
		}

		// The cast assumes the data source is a FavDataProvider. Each call builds a logic file for
		// the row only to test whether it is a folder.
		FavDataProvider fdp = (FavDataProvider) getDataSource();
		lvh.tv.setText(fdp.getName(position));
		lvh.tv_file_info.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setText(fdp.getPath(position));

		if (fdp.getWritableLogicFile(position).getType() == FeLogicFile.TYPE_DIR)
		{
			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.img_folder_icon));
		}
		else
		{
			setImageBasedOnFileType(position, lvh.iv);
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position)
	{
		FavDataProvider fdp = (FavDataProvider) getDataSource();
		// Grid cells show only the name. Unlike list rows, the path is not shown.
		vh.tv.setText(fdp.getName(position));

		if (fdp.getWritableLogicFile(position).getType() == FeLogicFile.TYPE_DIR)
		{
			vh.iv.setImageDrawable(getLister().getResources().getDrawable(
					R.drawable.img_folder_icon));
		}
		else
		{
			setImageBasedOnFileType(position, vh.iv);
		}
	}

	@Override
	public int getMenuBarId()
	{
		return 3;
	}
}
