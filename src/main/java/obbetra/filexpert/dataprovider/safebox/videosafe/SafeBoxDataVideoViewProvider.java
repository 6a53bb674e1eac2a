/*
 * Draws the rows and grid cells for the safe-box video page from a SafeBoxDataVideoProvider. List
 * rows hide the favourite toggle and, outside simple-list mode, show a size and date line read
 * from the item's File. Grid cells show only the name and the icon.
 */
package obbetra.filexpert.dataprovider.safebox.videosafe;

import android.view.View;
import android.widget.ImageView;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataVideoViewProvider extends ThumbDataViewProviderBase{
	@Override
	public String getReadablePath() {
		// The data source must be a SafeBoxDataVideoProvider, or this cast throws
		// ClassCastException.
		SafeBoxDataVideoProvider sbdvp = (SafeBoxDataVideoProvider) getDataSource();
		String path=sbdvp.getReadablePath();
		// A null path from the provider is shown as an empty string.
		return path==null ? "" :path;
	}	
	@Override
	public int getMenuBarId() {
		return 38;
	}
	
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		if (vh.ctv_fav!=null) {
			vh.ctv_fav.setVisibility(View.GONE);
		}
		
		SafeBoxDataVideoProvider provider = (SafeBoxDataVideoProvider) getDataSource();
		// Simple-list mode hides the info line and skips the file lookup entirely.
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		}else {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			String p = provider.getPath(position);
			if (p != null) {
				try {
					File file = provider.getFile(position);
					if (file!=null) {
						// A directory shows only its modified time. A file shows size, then " | ",
						// then modified time, each formatted by FeUtil.
						if (file.isDirectory()) {
							vh.tv_file_info.setText(FeUtil.getLastModifiedString(file.lastModified()));
						}else {
							vh.tv_file_info.setText(FeUtil.getPrettyFileSize(file.length())
									+" | " +FeUtil.getLastModifiedString(file.lastModified()));
						}
					}
				} catch (Exception e) {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			}else {
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}
		vh.tv.setText(provider.getName(position));
		setItemImageView(vh.iv,position);
	}

	
	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		// The grid path needs no cast, because getName is available on the base provider.
		LegacyDataProviderBase provider = getDataSource();
		vh.tv.setText(provider.getName(position));
		setItemImageView(vh.iv,position);
	}
	
	private void setItemImageView(ImageView iv,int pos) {		
		setImageBasedOnFileType(pos, iv);
	}



	@Override
	public String getTabName() {
		return getDataSource().getLister().getString(R.string.safe_box) ;
	}
}
