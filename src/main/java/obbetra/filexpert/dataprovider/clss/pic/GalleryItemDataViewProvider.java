/*
 * Draws the rows and grid cells of a GalleryItemDataProvider album and supplies their thumbnails.
 * Each item's file path is its thumbnail tag, and getThumb turns a tag into a Drawable through the
 * lister's LRU cache, decoding on a miss. Titles come from the provider's readable album name,
 * with null shown as empty.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FeUtil;

public class GalleryItemDataViewProvider extends ThumbDataViewProviderBase
{
	@Override
	public String getReadablePath()
	{
		String path = ((GalleryItemDataProvider) getDataSource()).getReadablePath();
		if (path == null)
		{
			path = "";
		}
		return path;
	}

	@Override
	public String getTabName()
	{
		String path = ((GalleryItemDataProvider) getDataSource()).getReadablePath();
		if (path == null)
		{
			path = "";
		}
		return path;
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position)
	{
		GalleryItemDataProvider mdp;
		File file;

		mdp = (GalleryItemDataProvider) getDataSource();
		try
		{
			// getFile gives null for an index outside the list, and then only the info line is
			// hidden, so the name and icon are not updated.
			file = mdp.getFile(position);
			if(file != null)
			{
				if (isSimpleList() == false)
				{
					vh.tv_file_info.setVisibility(View.VISIBLE);
					// The info line reads as the formatted size, a vertical bar, then the
					// last-modified time, and it is shown only outside simple-list mode.
					vh.tv_file_info.setText(new StringBuilder(String.valueOf(FeUtil.getPrettyFileSize(file.length()))).append(" | ").append(FeUtil.getLastModifiedString(file.lastModified())).toString());
				} else {
					vh.tv_file_info.setVisibility(View.GONE);
				}
				vh.tv.setText(mdp.getName(position));
				processThumbnails(
						getLister().getResources().getDrawable(
								R.drawable.img_class_gallery_icon), vh.iv,
						position);
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}
		catch (FileNotFoundException e)
		{
			vh.tv_file_info.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position)
	{
		vh.tv.setText(getDataSource().getName(position));
		processThumbnails(
				getLister().getResources().getDrawable(
						R.drawable.img_class_gallery_icon), vh.iv, position);
	}

	@Override
	public Drawable getThumb(String thumbTag) {
		if (TextUtils.isEmpty(thumbTag)) {
			return null;
		}
		// The cache is keyed by file path, so a repeated tag skips decoding.
		Drawable d = getLister().getLruCache().get(thumbTag);
		if (d == null) {
			try {
				d = ThumbnailUtils.getImageThumb(getLister(), thumbTag);
			} catch (Throwable e) {
				d = getLister().getResources().getDrawable(
						R.drawable.img_class_gallery_icon);
			}

			if (d == null) {
				d = null;
			} else {
				getLister().getLruCache().put(thumbTag, d);
			}
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		GalleryItemDataProvider dataProvider = (GalleryItemDataProvider) getDataSource();
		return dataProvider.getPath(position);
	}

	@Override
	public int getMenuBarId()
	{
		return 12;
	}
}
