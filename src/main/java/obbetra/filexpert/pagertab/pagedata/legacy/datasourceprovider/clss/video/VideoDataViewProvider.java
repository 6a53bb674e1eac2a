/*
 * Draws the video page built by VideoDataProvider as list or grid rows and supplies video
 * thumbnails. Outside simple-list mode, list rows also show the size and last-modified time read
 * from the File at that position. Thumbnails are keyed by entry path: getThumb checks
 * ThumbHelper's cache, falls back to the class_video drawable when extraction throws, and caches
 * whichever drawable it ends up with.
 */
package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.video;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;

import obbetra.filexpert.util.FeUtil;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.DataThumbViewProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.skin.SkinUtil;
import obbetra.filexpert.thumbnail.ThumbHelper;

public class VideoDataViewProvider extends LegacyDataViewProviderBase
	implements DataThumbViewProvider {

	/**
	 * Ids of the system menu items kept visible on this page; every other id in
	 * FileLister.SYS_MENU_IMG is hidden.
	 */
	private int menuArr[] = { R.id.SYS_SORT, R.id.menu_grid_batch,
			R.id.menu_search, R.id.SYS_MORE };

	@Override
	public String getTitle() {
		return getLister().getString(R.string.video);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.video);
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		
		// The cast holds only while this view provider is paired with a VideoDataProvider.
		VideoDataProvider mdp = (VideoDataProvider) getDataSource();
		
		if (!isSimpleList()) {
			vh.tv_file_info.setVisibility(View.VISIBLE);
			try {
				File file = mdp.getFile(position);
				// A null File means no entry or no path at this position, so the info line is
				// hidden instead of showing size and date.
				if (file != null) {
					vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(file.length()) + " | "
							+ FeUtil.getLastModifiedString(file.lastModified()));
				} else {
					vh.tv_file_info.setVisibility(View.GONE);			
				}
			} catch (FileNotFoundException e) {
				vh.tv_file_info.setVisibility(View.GONE);
				e.printStackTrace();
			}
		} else {
			vh.tv_file_info.setVisibility(View.GONE);
		}
		
		vh.tv.setText(mdp.getName(position));
		setItemImageView(vh.iv, position);
	}



	@Override
	public void fillGridItemView(GridViewHolder vh,
								 int position) {
		VideoDataProvider v = (VideoDataProvider) getDataSource();
		vh.tv.setText(v.getName(position));
		setItemImageView(vh.iv, position);
	}

	private void setItemImageView(ImageView iv, int position) {
		// List and grid rows both go through here, so they share the same class_video default
		// drawable.
		processThumbnails(SkinUtil.getDrawable(R.drawable.class_video), iv, position);
	}

	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Walks the first column of SYS_MENU_IMG; each id is shown only if needMenu finds it in
		// menuArr.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}

	}

	@Override
	public Drawable getThumb(String itemTag) {
		Drawable d = ThumbHelper.getCachedThumb(itemTag);
		if (d == null) {
			try {
				// Any Throwable, errors included, clears the whole thumbnail cache and falls back
				// to the default video icon. That icon is then cached under the tag, so this path
				// is not tried again until the cache is cleared.
				d = getVideoThumb((String) itemTag);
			} catch (Throwable e) {
				ThumbHelper.clear();
				d = getLister().getResources().getDrawable(R.drawable.class_video);
			}
			ThumbHelper.cacheThumbDrawable((String) itemTag, d);
		}
		return d;
	}

	@Override
	public String getThumbTag(int position) {
		VideoDataProvider vdp = (VideoDataProvider) getDataSource();
		// The path doubles as the cache key that getThumb uses; an out-of-range position yields an
		// empty tag.
		return vdp.getPath(position);
	}

	@Override
	public int getMenuBarId() {
		return 12;
	}
}
