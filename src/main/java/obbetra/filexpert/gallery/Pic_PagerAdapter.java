/*
 * Pager adapter that makes each page a zoomable image view, drawn from a list of local paths, a
 * list of logic files or a single bitmap, depending on which constructor ran. Path and file pages
 * are returned at once and filled by a background thread, while one shared loading dialog stays up
 * until the image arrives. File pages are first copied into the temp directory once per path, then
 * decoded with size-based downsampling. Path pages go through the gallery activity's drawable
 * cache.
 */
package obbetra.filexpert.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.TextView;

import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.dataprovider.base.CopyOperationProvider;
import obbetra.filexpert.thumbnail.ThumbnailUtils;
import obbetra.filexpert.util.FeDrawableLruCache;
import obbetra.filexpert.util.FeUtil;

public class Pic_PagerAdapter extends PagerAdapter {

	/**
	 * Fixed at construction from the list size, so later changes to the list are not reflected by
	 * getCount.
	 */
	private int count = 0;
	private Context mContext;
	private List<FeLogicFile> files;
	private LinearLayout.LayoutParams para;
	private Bitmap bit;
	private List<String> mImgList;
	/**
	 * Static, so every adapter instance shares one loading dialog; each constructor replaces it
	 * with a new one.
	 */
	public static AlertDialog mAlertDialog;
	public static AlertDialog.Builder builder;
	private final static int DARK_THEME = 1;
	/**
	 * Maps a file's human-readable path to its copy in the temp directory, so a page shown again
	 * skips the copy step.
	 */
	private Map<String, File> fileMap;
	private final static long ONE_MB = 1024L * 1024L;
	private final static long ONE_KB = 1024L;

	public Pic_PagerAdapter(Context context, List<String> mImageList) {
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContext = context;
		mImgList = mImageList;
		count = mImageList.size();
		fileMap = new HashMap<String, File>();
		initRoundProcessDialog(mContext);
	}

	public Pic_PagerAdapter(Context context, Bitmap bit) {
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContext = context;
		this.bit = bit;
		count = 1;
		fileMap = new HashMap<String, File>();
		initRoundProcessDialog(mContext);
	}

	public Pic_PagerAdapter(Context context, List<FeLogicFile> files,
			boolean cloudShow) {
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mContext = context;
		this.files = files;
		count = files.size();
		// Concurrent here because the loading threads started by getView(FeLogicFile) read and
		// write this map in parallel.
		fileMap = new ConcurrentHashMap<String, File>();
		initRoundProcessDialog(mContext);
	}

	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	public void finishUpdate(View view) {

	}

	public int getCount() {

		return count;
	}

	public Object instantiateItem(View collection, int position) {
		View view = null;
		// The path list takes priority, then the file list; only the bitmap constructor leaves
		// both null and reaches getView().
		if (mImgList != null)
			view = getView(mImgList.get(position));
		else if (files != null)
			view = getView(files.get(position));
		else
			view = getView();

		((ViewPager) collection).addView(view, 0);
		// The returned view is also the object that isViewFromObject compares by identity and that
		// destroyItem removes.
		return view;
	}

	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	public Parcelable saveState() {

		return null;
	}

	public void startUpdate(View container) {

	}

	public View getView() {
		TouchView touchView = new TouchView(mContext, GalleryActivity.screenWidth, GalleryActivity.screenHeight);
		touchView.setImageBitmap(bit);
		touchView.setAdjustViewBounds(true);
		touchView.setLayoutParams(para);
		return touchView;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final FeLogicFile file) {
		final TouchView touchView = new TouchView(mContext, GalleryActivity.screenWidth, GalleryActivity.screenHeight);

		if (mAlertDialog != null) {
			if (!mAlertDialog.isShowing())
				mAlertDialog.show();
		}

		final TouchView iv = touchView;
		// The context must be an Activity, since results are posted back through runOnUiThread.
		final Activity activity = (Activity) this.mContext;

		Thread thumbThread = new Thread() {
			public void run() {
				try {
					Bitmap bb;
					
					String url = file.getHumanReadablePath();
					File localImg = fileMap.get(url);
					
					// On a cache miss the file is copied into the temp directory. The provider's
					// own copy routine is tried first, and a stream copy with 8192-byte buffers is
					// used when that routine returns false.
					if (localImg == null) {				
						File imgDir = new File(FeUtil.getTempDirName());
						imgDir.deleteOnExit();
						
						if (file.getAttachedDataProvider() instanceof CopyOperationProvider) {
							CopyOperationProvider cp = (CopyOperationProvider)file
									.getAttachedDataProvider();
							if (!cp.performCopy(file, FeLogicFileFactory
									.getFeLogicFile(imgDir.getPath()), null)) {
								FeUtil.moveInputToOutput(file.getInputStream(),
										new FileOutputStream(new File(imgDir, file.getName())),
										8192, file.getSize(), null);
							}
						} else {
							FeUtil.moveInputToOutput(file.getInputStream(),
									new FileOutputStream(new File(imgDir, file.getName())),
									8192, file.getSize(), null);
						}
						
						// Recorded only after a copy completes; if copying throws, no entry is
						// stored and the next visit tries again.
						fileMap.put(url, new File(imgDir, file.getName()));
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					// RGB_565 uses half the memory per pixel of ARGB_8888 and has no alpha
					// channel.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					options.inPurgeable = true;
					options.inInputShareable = true;

					// Downsample larger images to limit memory use
					if (file.getSize() > ONE_KB * 500 && file.getSize() < ONE_MB)
						options.inSampleSize = 2;
					else if (file.getSize() > ONE_MB && file.getSize() < ONE_MB * 2)
						options.inSampleSize = 5;
					else if (file.getSize() > ONE_MB * 2)
						options.inSampleSize = 10;

					// With the thresholds above, a 700 KB file decodes at sample size 2, a 1.5 MB
					// file at 5 and a 3 MB file at 10. A file of exactly 1,048,576 or 2,097,152
					// bytes matches no branch and decodes at full size. The stream comes from a
					// new call to the file's getInputStream.
					bb = BitmapFactory.decodeStream(file.getInputStream(),
							null, options);

					if (bb != null) {
						final Bitmap b = bb;
						// Dismissing the dialog and setting the image both touch views, so they
						// run on the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if (mAlertDialog != null) {
									if (mAlertDialog.isShowing())
										mAlertDialog.dismiss();
								}
								
								iv.setImageBitmap(b);
							}
						});
					}
				} catch (Throwable t) {
					// Catching Throwable also covers out-of-memory errors, so the dialog is still
					// dismissed after a failed decode.
					t.printStackTrace();
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (mAlertDialog != null && mAlertDialog.isShowing())
								mAlertDialog.dismiss();
						}
					});
				}

			}
		};
		thumbThread.start();

		touchView.setAdjustViewBounds(true);
		touchView.setKeepScreenOn(true);
		touchView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		touchView.setBackgroundColor(mContext.getResources().getColor(android.R.color.background_dark));

		System.gc();

		return touchView;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(final String path) {

		final TouchView touchView = new TouchView(mContext, GalleryActivity.screenWidth, GalleryActivity.screenHeight);

		if (mAlertDialog != null) {
			if (!mAlertDialog.isShowing())
				mAlertDialog.show();
		}

		final TouchView iv = touchView;
		final Activity activity = (Activity) this.mContext;

		Thread thumbThread = new Thread() {
			public void run() {
				super.run();

				// The context is cast to GalleryActivity, so path pages work only inside that
				// activity.
				FeDrawableLruCache imgCache = ((GalleryActivity) mContext).getLruCache();
				Drawable d = imgCache.get(path);

				if (d == null) {
					// Decoding is tried twice; only the second failure dismisses the dialog, and
					// the page then stays empty.
					try {
						d = new BitmapDrawable(
								ThumbnailUtils.getImage(path));
					} catch (Throwable e) {
						try {
							d = new BitmapDrawable(
									ThumbnailUtils.getImage(path));
						} catch (Throwable e2) {
							if (mAlertDialog != null) {
								if (mAlertDialog.isShowing())
									mAlertDialog.dismiss();
							}
						}
					}

					// Stores the result under the path, so a later page for the same path skips
					// decoding.
					imgCache.put(path, d);
				}

				final Drawable pp = d;
				if (pp != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if (mAlertDialog != null) {
								if (mAlertDialog.isShowing())
									mAlertDialog.dismiss();
							}

							iv.setImageDrawable(pp);
						}
					});
				}
			}
		};
		thumbThread.start();

		touchView.setAdjustViewBounds(true);
		touchView.setLayoutParams(para);
		touchView.setKeepScreenOn(true);

		// Path pages follow the theme setting, while file pages always use the dark background.
		if (FeApp.getSettings().getFeThemeMode() == DARK_THEME)
			touchView.setBackgroundColor(mContext.getResources().getColor(android.R.color.background_dark));
		else
			touchView.setBackgroundColor(mContext.getResources().getColor(android.R.color.background_light));

		System.gc();

		return touchView;
	}

	/**
	 * Inflates the wait layout through FileLister.getInstance() rather than the given context, so
	 * it depends on that instance existing when an adapter is built.
	 */
	public void initRoundProcessDialog(Context mContext) {
		View v = FileLister.getInstance().getLayoutInflater()
				.inflate(R.layout.searchwait, null);
		TextView message = (TextView) v.findViewById(R.id.wait_progresstext);
		message.setText(R.string.loading);
		builder = new AlertDialog.Builder(mContext).setTitle(R.string.loading)
				.setView(v);

		mAlertDialog = builder.create();
	}

	/**
	 * Small drawable cache keyed by tag that holds values either through soft references or
	 * directly. init must run first, because caching and clearing use the map that init creates.
	 */
	public class ImageCacheHelper {
		private Map<String, SoftReference<Drawable>> imageCache = null;
		private Map<String, Drawable> imageCacheStrongRef = null;
		private boolean softRef;
		private int maxCacheNumber = 3;

		public void init(boolean useSoftRef) {
			softRef = useSoftRef;
			if (softRef) {
				imageCache = new HashMap<String, SoftReference<Drawable>>();
			} else {
				imageCacheStrongRef = new HashMap<String, Drawable>();
			}
		}

		public void cacheThumbDrawable(String tag, Drawable d) {
			if (softRef) {
				// An existing tag is never overwritten in either mode. The soft map has no size
				// limit and relies on the garbage collector to clear values.
				if (!imageCache.containsKey(tag)) {
					SoftReference<Drawable> sd = new SoftReference<Drawable>(d);
					imageCache.put(tag, sd);
				}
			} else {
				if (!imageCacheStrongRef.containsKey(tag)) {
					// Evicts one entry once the map holds more than three: with four entries, one
					// is removed before the new one is added, so the map tops out at four. The
					// evicted key is the first in HashMap iteration order, not the oldest.
					if (imageCacheStrongRef.size() > maxCacheNumber) {
						Set<String> keys = imageCacheStrongRef.keySet();
						for (Iterator<String> iterator = keys.iterator(); iterator
								.hasNext();) {
							String k = iterator.next();
							imageCacheStrongRef.remove(k);
							break;
						}
					}
					imageCacheStrongRef.put(tag, d);
				}
			}
		}

		public Drawable getCachedThumb(String tag) {
			Drawable drawable = null;
			if (softRef) {
				if (imageCache != null)
					if (imageCache.containsKey(tag))
						drawable = imageCache.get(tag).get();
			} else {
				if (imageCacheStrongRef != null)
					if (imageCacheStrongRef.containsKey(tag))
						drawable = imageCacheStrongRef.get(tag);
			}
			return drawable;
		}

		public void clear() {
			if (softRef) {
				imageCache.clear();
			} else {
				imageCacheStrongRef.clear();
			}
		}
	}
}
