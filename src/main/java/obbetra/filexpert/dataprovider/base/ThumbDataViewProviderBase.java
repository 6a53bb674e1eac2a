package obbetra.filexpert.dataprovider.base;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileDataProvider;
import obbetra.filexpert.pagertab.pagedata.legacy.LegacyPageData;
import obbetra.filexpert.thumbnail.ThumbHelper;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FileOperator;

/**
 * A view provider whose rows show thumbnails: the row first gets its type icon, and once the list
 * rests (first show, or a scroll that stops) the thumbnails of the rows on screen are loaded on a
 * pool and swapped into the image views tagged with their thumb tag. Loaded thumbs are cached in
 * ThumbHelper under that tag.
 */
public abstract class ThumbDataViewProviderBase extends LegacyDataViewProviderBase implements DataThumbViewProvider {

	/** Shared by all providers: a new pass cancels the loads of the one before. */
	private static ExecutorService threadPool;

	static {
		// The thumb cache of the pages, at most about 30 thumbs held at once.
		ThumbHelper.init(false);
	}

	private boolean showThumb;

	public ThumbDataViewProviderBase() {
		super();
		showThumb = mSettings.isShowThumbnails();
	}

	public ThumbDataViewProviderBase(LegacyPageData<?> pageData, LegacyDataProviderBase dataProvider) {
		super(pageData, dataProvider);
		showThumb = mSettings.isShowThumbnails();
	}

	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
		showThumb = mSettings.isShowThumbnails();
	}

	/** The drag listener of the rows; none by default. */
	public View.OnDragListener getListener() {
		return null;
	}

	/**
	 * Tags the view with this row's thumb tag (null for none), so that the loader finds only the
	 * row it loads for. Shows a cached thumb at once; otherwise shows the default icon.
	 */
	@Override
	public void processThumbnails(Drawable defaultIcon, ImageView iv, int position) {
		String tag = showThumb ? getThumbTag(position) : null;
		iv.setTag(tag);
		if (tag == null) {
			iv.setImageDrawable(defaultIcon);
			return;
		}
		Drawable thumb = ThumbHelper.getCachedThumb(tag);
		if (thumb != null) {
			iv.setImageDrawable(thumb);
		} else {
			iv.setImageDrawable(defaultIcon);
		}
	}

	/** The path of the logic file at position, for providers of logic files. */
	@Override
	public String getThumbTag(int position) {
		if (getDataSource() instanceof FeLogicFileDataProvider) {
			FeLogicFile f = ((FeLogicFileDataProvider) getDataSource()).getWritableLogicFile(position);
			return f == null ? null : f.getPath();
		}
		return null;
	}

	/** A thumb of a picture, video or APK file; null for other files. */
	@Override
	public Drawable getThumb(String path) {
		if (FileOperator.isImageFile(path)) {
			return getImageThumb(path);
		} else if (FileOperator.isVideoFile(path)) {
			return getVideoThumb(path);
		} else if (FileOperator.isApkPackage(path)) {
			return getApkThumb(path);
		}
		return null;
	}

	public Drawable getImageThumb(String path) {
		return ThumbnailUtils.getImageThumb(getLister(), path);
	}

	public Drawable getVideoThumb(String path) {
		return getVideoBitmap(path);
	}

	/** A frame of the video at path, or null. */
	public Drawable getVideoBitmap(String path) {
		Bitmap b = android.media.ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
		return b == null ? null : new BitmapDrawable(getLister().getResources(), b);
	}

	/** The icon of the APK file at path, or null. */
	public Drawable getApkThumb(String path) {
		PackageManager pm = getLister().getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
		if (pi == null || pi.applicationInfo == null) {
			return null;
		}
		ApplicationInfo ai = pi.applicationInfo;
		ai.sourceDir = path;
		ai.publicSourceDir = path;
		return ai.loadIcon(pm);
	}

	@Override
	public void processThumb4FirstShow() {
		if (firstShow) {
			firstShow = false;
			updateOnScreenThumbnail();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (scrollState == SCROLL_STATE_IDLE) {
			updateOnScreenThumbnail();
		}
	}

	/** Loads the thumbs of the rows last built or shown (pos) that are not cached yet. */
	private void updateOnScreenThumbnail() {
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		}
		cleared4FirstView = false;
		if (!showThumb || pos == null || pos.isEmpty()) {
			return;
		}
		int count = getCount();
		List<String> tags = new ArrayList<String>();
		for (Integer i : pos) {
			if (i < count) {
				String tag = getThumbTag(i);
				if (tag != null && ThumbHelper.getCachedThumb(tag) == null && !tags.contains(tag)) {
					tags.add(tag);
				}
			}
		}
		if (tags.isEmpty()) {
			return;
		}
		threadPool = Executors.newFixedThreadPool(Math.min(tags.size(), 4));
		for (final String tag : tags) {
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					final Drawable d;
					try {
						d = getThumb(tag);
					} catch (Throwable e) {
						return;
					}
					if (d == null) {
						return;
					}
					FileLister.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ThumbHelper.cacheThumbDrawable(tag, d);
							AbsListView v = mPageData.getContentsListView();
							if (v != null) {
								View iv = v.findViewWithTag(tag);
								if (iv instanceof ImageView) {
									((ImageView) iv).setImageDrawable(d);
								}
							}
						}
					});
				}
			});
		}
	}
}
