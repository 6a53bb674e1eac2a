/*
 * Draws list rows and grid cells for the image safe box from its SafeBoxDataImageProvider.
 * Detailed list rows show size and modified time for files and only the modified time for folders.
 * They hide the info line when the path is null or reading the file throws. Both layouts draw the
 * item through processThumbnails, with the gallery icon as the default image.
 */
package obbetra.filexpert.dataprovider.safebox.imagesafe;

import android.view.View;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.util.FeUtil;

public class SafeBoxDataImageViewProvider extends ThumbDataViewProviderBase {

	@Override
	public String getReadablePath() {
		String rp = ((SafeBoxDataImageProvider) getDataSource())
				.getReadablePath();
		// A null readable path becomes an empty string, so callers get text rather than null.
		return rp == null ? "" : rp;
	}

	@Override
	public int getMenuBarId() {
		return 38;
	}

	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder vh, int position) {
		// Some holders have no favourite toggle, so it is hidden only when it is present.
		if (vh.ctv_fav != null) {
			vh.ctv_fav.setVisibility(View.GONE);
		}
		SafeBoxDataImageProvider dataProvider = (SafeBoxDataImageProvider) getDataSource();
		if (isSimpleList()) {
			vh.tv_file_info.setVisibility(View.GONE);
		} else {
			String path;
			File file;
			vh.tv_file_info.setVisibility(View.VISIBLE);
			path = dataProvider.getPath(position);
			if (null != path) {
				try {
					file = dataProvider.getFile(position);
					if (null != file) {
						// Folders get only the modified time, because a directory's length is not
						// a content size.
						if (file.isDirectory()) {
							vh.tv_file_info.setText(FeUtil
									.getLastModifiedString(file.lastModified()));
						} else {
							// For files the text is the pretty size, then " | ", then the modified
							// time, for example "2 MB | " followed by the date string.
							vh.tv_file_info
									.setText(new StringBuilder(
											FeUtil.getPrettyFileSize(file
													.length()))
											.append(" | ")
											.append(FeUtil
													.getLastModifiedString(file
															.lastModified()))
											.toString());
						}
					}
				} catch (Exception e) {
					vh.tv_file_info.setVisibility(View.GONE);
				}
			} else {
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}

		vh.tv.setText(dataProvider.getName(position));
		// processThumbnails gets the gallery icon as the fallback drawable for items without a
		// thumbnail.
		processThumbnails(
				getLister().getResources().getDrawable(
						R.drawable.img_class_gallery_icon), vh.iv, position);

	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder vh, int position) {
		LegacyDataProviderBase dataProvider = getDataSource();
		vh.tv.setText(dataProvider.getName(position));
		processThumbnails(
				getLister().getResources().getDrawable(
						R.drawable.img_class_gallery_icon), vh.iv, position);

	}

	@Override
	public String getTabName() {
		return getDataSource().getLister().getString(R.string.safe_box);
	}

}
