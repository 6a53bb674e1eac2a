/*
 * Supplies the gallery tab's labels and fills the list and grid cells for each album. Names come
 * from the data source, while file counts and thumbnail paths come from
 * GalleryDataProvider.mappingList at the same position. Thumbnails are keyed by the path of an
 * album's first file and cached in the lister's LRU cache.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.graphics.drawable.Drawable;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;

public class GalleryDataViewProvider extends ThumbDataViewProviderBase
{

	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.gallery);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.gallery);
	}

	@Override
	public int getMenuBarId() {
		return 13;
	}

	@Override
	public boolean shouldShowPath() {
		return false;
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int pos) {
		vh.tv.setText(getDataSource().getName(pos));
		processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon),vh.iv,pos);
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int pos) {
		String name = getDataSource().getName(pos);
		int size = 0;
		String name_count = null;
		if(name != null) {
			try {
				size = GalleryDataProvider.mappingList.get(pos).getValue().childFile.size();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		// The grid label is the name with its file count, for example Camera (12); the count stays
		// 0 if the lookup throws.
		name_count = name + " (" + size + ")";
		// The combined album shows the fixed gallery icon instead of a thumbnail.
		if (getLister().getString(R.string.all_picture).equals(name)) {
			vh.iv.setImageResource(R.drawable.img_class_gallery_icon);
		} else {
			processThumbnails(getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon), vh.iv, pos);
		}
		vh.tv.setText(name_count);
	}

	@Override
	public String getThumbTag(int pos) {
		String path = null;
		try {
			String name = getDataSource().getName(pos);
			if(name != null) {
				// Any failure here, such as an album left with no files, leaves the tag null.
				path = GalleryDataProvider.mappingList.get(pos).getValue().childFile.get(0).getPath();
			}
		}catch (Exception e) {

		}
		return path;
	}

	@Override
	public Drawable getThumb(String tag) {
		Drawable drawable = getLister().getLruCache().get(tag);
		if (drawable == null) {
			try {
                drawable = getImageThumb(tag);
            } catch (Throwable e) {
                // On any load error the default icon is used and cached under the tag, so that
                // path is not retried while the entry stays in the cache.
                drawable = getLister().getResources().getDrawable(R.drawable.img_class_gallery_icon);
            }
			if (drawable != null) {
				getLister().getLruCache().put(tag, drawable);
			}
		}
		return drawable;
	}
}
