/*
 * Renders the listing built by RarDataProvider: the title is the current directory inside the
 * archive, and each list or grid row shows the entry name beside a folder icon for directory
 * entries or a file-type icon otherwise.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.rar;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;

public class RarDataViewProvider extends LegacyDataViewProviderBase
{

	@Override
	public String getTitle()
	{
		RarDataProvider provider = (RarDataProvider)getDataSource();
		String path = provider.getListingPath();
		// Before any successful gotoDir the listing path is null, so an empty title is shown
		// instead.
		if(path==null) path = "";
		return path;
	}

	@Override
	public Drawable getApkIcon(int position)
	{
		return super.getLister().getPackageManager().getDefaultActivityIcon();
	}

	@Override
	public int getMenuBarId()
	{
		return 0;
	}

	@Override
	public String getTabName()
	{
		return getLister().getResources().getString (R.string.class_rar);
	}

	@Override
	public void fillListItemView(ListViewHolder vh, int position)
	{
		super.getLister();
		RarDataProvider dataProvider = (RarDataProvider)getDataSource();
		// Only when this setting equals 2 is the info line hidden; otherwise its visibility is
		// left as the holder already had it.
		if (FeApp.getSettings().getSimpleListShow() == 2){
			vh.tv_file_info.setVisibility(View.GONE);
		}
		// getName reads the provider's names cache, so it reflects the last getContentsNames call.
		vh.tv.setText(dataProvider.getName(position));
		setItemImageView(vh.iv,position);

	}
	private void setItemImageView(ImageView iv,int position){
		RarDataProvider dataProvider = (RarDataProvider)getDataSource();
		String path=dataProvider.getPath(position);
		// A trailing file separator marks a directory entry inside the archive.
		if (!path.endsWith(File.separator)){
			setImageBasedOnFileType(position, iv);
		}else{
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}
	@Override
	public void fillGridItemView(GridViewHolder gvh, int position)
	{
		RarDataProvider zipDataProvider = (RarDataProvider)getDataSource();
		gvh.tv.setText(zipDataProvider.getName(position));
		setItemImageView(gvh.iv,position);
	}
}
