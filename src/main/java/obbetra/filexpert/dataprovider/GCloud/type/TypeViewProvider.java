/*
 * Renders TypeDataProvider rows in list and grid views and fetches missing thumbnails. getThumbTag
 * records an item's id and icon URL in urlMap only when no thumbnail file exists on disk. getThumb
 * later downloads that URL, writes the image to the thumbnail directory as <id>.png and decodes
 * it. A tag therefore has to pass through getThumbTag before getThumb can load it, and otherwise
 * getThumb returns null.
 */
package obbetra.filexpert.dataprovider.GCloud.type;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.GCloud.GCloudDataProvider;
import obbetra.filexpert.dataprovider.GCloud.GCloudDirs;
import obbetra.filexpert.dataprovider.GCloud.GCloudIcon;
import obbetra.filexpert.dataprovider.GCloud.GCloudNetWork;
import obbetra.filexpert.dataprovider.GCloud.type.item.TypeItemDataProvider;
import obbetra.filexpert.dataprovider.GCloud.vo.VOCloudBackUpType;
import obbetra.filexpert.dataprovider.base.LegacyDataProviderBase;
import obbetra.filexpert.dataprovider.base.LegacyDataViewProviderBase;
import obbetra.filexpert.dataprovider.base.ThumbDataViewProviderBase;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;

public class TypeViewProvider extends ThumbDataViewProviderBase {
	/**
	 * Maps item id to icon URL. Entries are added by getThumbTag and are never removed.
	 */
	private Map<String, String> urlMap = new HashMap<String, String>();

	public TypeViewProvider(LegacyPageData<?> pageData,
			LegacyDataProviderBase provider) {
		super(pageData, provider);
	}

	public TypeViewProvider() {
	}

	/**
	 * Joins the GCloud label and the category's readable path with the file separator.
	 */
	@Override
	public String getReadablePath() {
		return getLister().getString(R.string.GCloud)
				+ File.separator
				+ GCloudDataProvider.getItemReadablePath();
	}

	@Override
	public String getTabName() {
		return GCloudDataProvider.getItemReadablePath();
	}

	@Override
	public int getMenuBarId() {
		return 789;
	}

	/**
	 * Positions past the end of `data` leave the view untouched. A null icon leaves the current
	 * image in place. Rows of a TypeItemDataProvider get a radio mark, and other rows get a
	 * checkbox chosen by theme mode (1 means dark).
	 */
	@Override
	public void fillListItemView(LegacyDataViewProviderBase.ListViewHolder lvh, int position) {
		TypeDataProvider provider = (TypeDataProvider) getDataSource();
		if (position < provider.data.size()) {
			lvh.ctv_fav.setVisibility(View.GONE);
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setSingleLine(false);
			lvh.tv_file_info.setText(provider.getTextInfo(position));
			lvh.tv.setText(provider.getName(position));
			Drawable icon = provider.getDrawableById(position);
			if (icon != null) {
				lvh.iv.setImageDrawable(icon);
			}
			if (getDataSource() instanceof TypeItemDataProvider) {
				lvh.ctv_sel
						.setCheckMarkDrawable(android.R.drawable.btn_radio);
			} else {
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					lvh.ctv_sel.setCheckMarkDrawable(R.drawable.checkbox_dark);
				} else {
					lvh.ctv_sel.setCheckMarkDrawable(R.drawable.checkbox);
				}
			}
		}
	}

	@Override
	public void fillGridItemView(LegacyDataViewProviderBase.GridViewHolder gvh, int position) {
		TypeDataProvider provider = (TypeDataProvider) getDataSource();
		if (position < provider.data.size()) {
			gvh.tv.setText(provider.getName(position));
			Drawable icon = provider.getDrawableById(position);
			if (icon != null) {
				gvh.iv.setImageDrawable(icon);
			}

			if (getDataSource() instanceof TypeItemDataProvider) {
				gvh.ctv_select
						.setCheckMarkDrawable(android.R.drawable.btn_radio);
			} else {
				if (FeApp.getSettings().getFeThemeMode() == 1) {
					gvh.ctv_select
							.setCheckMarkDrawable(R.drawable.checkbox_dark);
				} else {
					gvh.ctv_select.setCheckMarkDrawable(R.drawable.checkbox);
				}
			}
		}
	}

	/**
	 * Tags that getThumbTag never registered give null. Download, write or decode failures are
	 * printed and also give null.
	 */
	@Override
	public Drawable getThumb(String itemTag) {
		BitmapDrawable drawable;
		if (!urlMap.containsKey(itemTag)) {
			drawable = null;
		} else {
			try {
				String url = urlMap.get(itemTag);
				InputStream in = GCloudNetWork.download(url);
				File file = writeIconInSdCard(in, itemTag);
				Bitmap bm = BitmapFactory.decodeFile(file.getPath());
				drawable = bm != null ? new BitmapDrawable(bm) : null;
			} catch (Exception e) {
				e.printStackTrace();
				drawable = null;
			}
		}
		return drawable;
	}

	/**
	 * Returns null when the index is out of range, the item has no icon URL, or its thumbnail file
	 * already exists. Otherwise it registers the URL and returns the item id as the tag.
	 */
	@Override
	public String getThumbTag(int index) {
		String out = null;
		TypeDataProvider provider = (TypeDataProvider) getDataSource();
		if (index >= provider.data.size()) {
			out = null;
		} else {
			VOCloudBackUpType vo = (VOCloudBackUpType) provider
					.getSinglePasteDataCopy(index);
			if (!TextUtils.isEmpty(vo.getIconUrl())) {
				File file = GCloudIcon.getCloudBackUpThumb(vo.getId());
				if (!file.exists()) {
					urlMap.put(vo.getId(), vo.getIconUrl());
					out = vo.getId();
				}
			}
		}
		return out;
	}

	/**
	 * Rejects an id whose <id>.png would resolve outside the thumbnail directory, closing the
	 * input first. The separator is appended before the prefix test, so a sibling such as
	 * "thumbs2" does not pass as "thumbs".
	 */
	private File writeIconInSdCard(InputStream in, String id) throws Exception {
		File iconDirFile = GCloudDirs.getThumbIcon();
		File iconFile = new File(iconDirFile, id + ".png");
		String dirPath = iconDirFile.getCanonicalPath();
		if (!iconFile.getCanonicalPath().startsWith(
				dirPath.endsWith(File.separator) ? dirPath : dirPath
						+ File.separator)) {
			in.close();
			throw new IOException("Invalid icon id: " + id);
		}
		FileOutputStream out = new FileOutputStream(iconFile);
		int length = 1024;
		byte[] data = new byte[length];
		// Copies in 1 KB chunks and closes both streams when the copy ends or fails.
		try {
			while (true) {
				int end = in.read(data);
				if (end != -1) {
					out.write(data, 0, end);
				} else {
					break;
				}
			}
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
		return iconFile;
	}
}
