/*
 * Renders list rows and grid cells for the photos tab, reading file details from
 * PhotosDataProvider by position and loading thumbnails through the lister's LRU cache. The tab
 * name and the readable path both come from the same string resource.
 */
package obbetra.filexpert.dataprovider.clss.pic.classification.photos;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FeUtil;

public class PhotosDataViewProvider extends ThumbDataViewProviderBase {

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.pic_all_photos);
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.pic_all_photos);
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		PhotosDataProvider mdp = (PhotosDataProvider) getDataSource();
		try {
			File file = mdp.getFile(position);
			if (file != null) {
				if (!isSimpleList()) {
					vh.tv_file_info.setVisibility(View.VISIBLE);
					vh.tv_file_info.setText(new StringBuilder(FeUtil.getPrettyFileSize(file.length())).append(" | ")
							.append(FeUtil.getLastModifiedString(file.lastModified())).toString());
				} else {
					vh.tv_file_info.setVisibility(View.GONE);
				}
				vh.tv.setText(mdp.getName(position));

				Drawable defDrw = getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon);
				processThumbnails(defDrw, vh.iv, position);
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}

		} catch (FileNotFoundException e) {
			vh.tv_file_info.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		Drawable defDrw = getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon);
		processThumbnails(defDrw, vh.iv, position);
	}

	/**
	 * Looks the path up in the LRU cache first. On a miss it builds a thumbnail, and any Throwable
	 * falls back to the default icon. That icon is then cached under the path, so later calls do
	 * not retry the failed file. A null thumbnail is returned but never cached.
	 */
	@Override
	public Drawable getThumb(String filePath) {
		Drawable d = getLister().getLruCache().get(filePath);
		if (d == null) {
			try {
				d = ThumbnailUtils.getImageThumb(getLister(), filePath);
			} catch (Throwable e) {
				d = getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon);
			}
			
			if(d==null){
				d= null;
			}
			else{
				getLister().getLruCache().put(filePath, d);
			}
		}

		return d;
	}


	@Override
	public int getMenuBarId() {
		return 12;
	}
}
