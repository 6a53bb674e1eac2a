/*
 * Shows image files full screen, one page each, in a swipeable pager. It builds `photoPaths` in
 * one of three ways: a single path for certain data ids, the sibling images of the tapped file
 * (listed and sorted through the cached `FileModel`), or the folder of a `file`/`content` Uri sent
 * by another app. `PhotoPagerAdapter` decodes each page scaled to the screen and picks a zoom,
 * large-image or GIF view for it. `currentIndex` is the shared cursor that deleting, moving to the
 * recycle bin, copying, sharing, details and casting all act on. Each removal ends in
 * `removeCurrentPage`, which drops the path and rebuilds the adapter.
 */
package obbetra.filexpert.view.activity.photo;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.R;
import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.BitmapUtils;
import obbetra.filexpert.util2.DateUtils;
import obbetra.filexpert.util2.DensityUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.util2.PreferenceUtils;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;
import obbetra.filexpert.model.implement.base.FileComparator;
import obbetra.filexpert.model.implement.file.FolderSizeTracker;
import obbetra.filexpert.model.implement.b.local.RecycleBinUtils;
import obbetra.filexpert.orm.dao.LabelEntity;
import obbetra.filexpert.orm.manager.DaoManager;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.view.activity.detail.DetailActivity;
import obbetra.filexpert.view.cast.CastManager;
import obbetra.filexpert.view.cast.MediaItem;
import obbetra.filexpert.view.contextmenu.ThemeHelper;
import obbetra.filexpert.view.customview.bottomdialog.DialogManager;
import obbetra.filexpert.view.customview.bottomdialog.LoadingDialog;
import obbetra.filexpert.view.customview.photo.PhotoViewPager;
import obbetra.filexpert.view.customview.photo.ZoomImageView;
import obbetra.filexpert.view.customview.photo.overlay.LargeImageView;
import obbetra.filexpert.view.operation.ToastHelper;
import obbetra.filexpert.view.operation.viewhelper.OperationViewHelper;

/**
 * show full screen photo in this activity
 */
public class PhotoViewActivity extends AppCompatActivity implements View.OnClickListener,DeleteCallback {

	private String tag = PhotoViewActivity.class.getSimpleName();

	private PhotoViewPager viewPager;
	/**
	 * Uri from the intent's data. It is the source list for another app's image, and within the
	 * app a non-image Uri path becomes a placeholder first page.
	 */
	private Uri dataUri;
	// bars
	private Toolbar toolbar;
	/**
	 * Shows "position/total", e.g. "3/10", and is hidden or shown together with the toolbar.
	 */
	private TextView counterView;
	/**
	 * Self-reference used as the `Context` inside the anonymous listeners and Rx callbacks below.
	 */
	private PhotoViewActivity activity;
	/**
	 * Replaced by a new instance after every removal; `onDestroy` recycles only the bitmaps cached
	 * by the instance current at that time.
	 */
	private PhotoPagerAdapter pagerAdapter;

	/**
	 * Screen size in pixels, used as the target size when decoding each page's bitmap.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Index into `photoPaths` of the page on screen. `loadPhotoList`/`loadFromUri` set it,
	 * `onPageSelected` updates it, and delete, copy, share and cast all read it.
	 */
	private int currentIndex = 0; // show first item with default
	/**所有照片文件的路径*/
	private ArrayList photoPaths;

	/**
	 * Set only when a file is deleted or moved from inside the app (`!fromOtherApp`); `onDestroy`
	 * then posts a refresh event.
	 */
	private boolean changed = false;

	/**
	 * Defaults to true when the extra is absent, which sends loading through `loadFromUri`.
	 */
	private boolean fromOtherApp;
	private boolean fromDownload;
	/**
	 * Key for `ModelProvider.getCachedModelById`; it is also forwarded to `DetailActivity`.
	 */
	private long itemId;
	private int dataId;
	/**
	 * Path of the image that was opened. It locates `currentIndex` and gives `folderPath` as its
	 * parent.
	 */
	private String currentPath; // current path when click one
	/**
	 * Used instead of the list entry for the title and the model update when a single-path list
	 * was built for the special data ids.
	 */
	private String netPath;
	/**
	 * True when page 0 is the `dataUri` placeholder; the adapter then shows a default drawable
	 * there instead of decoding a file.
	 */
	private boolean hasUriItem=false;
	/**
	 * Built lazily by `showProgressDialog` and reused on later moves.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Parent folder of `currentPath`, the key whose tracked size is reduced after a removal.
	 */
	private String folderPath;
	private int sortType;
	private int sortOrder;
	/**
	 * Cached model looked up by `itemId`; it lists the folder, resolves items and is handed to
	 * each new adapter.
	 */
	private FileModel fileDataSource;
	/**
	 * Comparator kept across calls by `getSizeSpec` so it is created only once.
	 */
	private FileComparator sizeSpec;

	/**
	 * Singleton from `CastManager.getInstance()`, initialised in `initChromecast` and released in
	 * `onDestroy`.
	 */
	private CastManager chromecastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the window flags precede `setContentView`, the toolbar and counter exist
		// before `loadPhotoList` ends in `initViewPager` (which updates them), and the screen size
		// is known before pages decode. Casting is set up last so its pending URL uses the final
		// `currentIndex`.
		super.onCreate(savedInstanceState);
		// skin
		ThemeHelper.applySkinTheme(this);
		// let the window extend beyond the screen
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		hideSystemUi();
		setContentView(R.layout.a9);
		activity = PhotoViewActivity.this;
		// toolbar
		initToolbar();
		initCounterView();

		/*get given data*/
		readIntentExtras();
		// screen size
		screenWidth = DensityUtils.getScreenWidth(this);
		screenHeight = DensityUtils.getScreenHeight(this);

		photoPaths = new ArrayList<String>();

		loadPhotoList();

		initChromecast();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.s, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(tag, "onDestroy");

		// only when file deleted
		if (changed) {
			// Tells other screens to reload their lists because files were removed here.
			UiEvents.refreshFragmentTypeThree();
		}
		// Recycles bitmaps still held for pages the pager never destroyed.
		pagerAdapter.recycleBitmaps();

		if (chromecastManager !=null) {
			chromecastManager.release();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Delete action, offered only while there is a path. This activity is passed as the
			// `DeleteCallback`, so the dialog's outcome arrives in `onConfirm` or `onCancel`. For
			// special data ids the third argument is forced to false; otherwise the intent's
			// `allowDeleteToRecycle` is passed.
			case R.id.a0r:
				if (photoPaths.size() != 0) {
					DeleteConfirmDialog dialog = new DeleteConfirmDialog();
					if (PermissionUtils.isSpecialDataId(dataId)) {
						dialog.showDeleteDialog(this, this, false);
					} else {
						dialog.showDeleteDialog(this, this, allowDeleteToRecycle);
					}
				}
				break;
			// Opens the copy/share/detail/cast sheet; `true` is returned for every item.
			case R.id.a0z:
				showBottomMenu();
				break;
		}
		return true;
	}

	/**
	 * From the intent extra `allow_del_to_recycle`, defaulting to true.
	 */
	private boolean allowDeleteToRecycle;

	@Override
	public void onConfirm() {
		// delete really

		String path = (String) photoPaths.get(currentIndex);
		File file = new File(path);
		// Read before deleting, because `File.length()` returns 0 once the file is gone.
		long countMessage = file.length();

		boolean success = false;

		if (AppInfoUtils.isApi21OrAbove() && SafFileOps.isInSafRoot(file.getPath())) {
			success = SafFileOps.deleteDocument(path);
		} else if (AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(path)) {
			success = ModelProvider.getModelByName(path).canRead();
		}else if (VolumeManager.getInstance().isOnRemovableStorage(path)) {
			success = SafFileOps.canDeletePath(path);
		} else {
			success = file.delete();
		}

		if (success) {
			// normal delete , update media store
			MediaScanHelper.removeMissingMedia(path);

			if (!fromOtherApp) {
				// actually file was deleted in this app
				changed = true;
				// update db
				if (PermissionUtils.isSpecialDataId(dataId) || 17408 == dataId) {
					if (photoPaths.size() != 1) {
						fileDataSource.setOption((String) photoPaths.get(currentIndex), false);
					}else {
						Observable.just(0).observeOn(Schedulers.newThread()).subscribe(new Action1<Integer>() {
							@Override
							public void call(Integer integer) {
								if (fileDataSource.getItemByPath(netPath).canRead()){
									fileDataSource.setOption(netPath, false);
								}
							}
						}, new Action1<Throwable>() {
							@Override
							public void call(Throwable throwable) {
								throwable.printStackTrace();
							}
						});
					}
				} else {
					fileDataSource.setOption((String) photoPaths.get(currentIndex), false);
				}
				// Subtracts the deleted file's byte count from the folder size tracked for
				// `folderPath`.
				updateRecordProgress(fileDataSource, countMessage);
			}
			// delete current page
			onDeleteClick(pagerAdapter.getPrimaryView());
		} else {
			// Failure leaves the list and pager unchanged.
			ToastHelper.showSuccessToast(activity, R.string.o9);
		}
	}

	@Override
	public void onCancel() {

		final File file = new File((String) photoPaths.get(currentIndex));
		// Size captured before the move, since `length()` on the old path reads 0 afterwards.
		final long countMessages = file.length();
		showProgressDialog();

		Observable.just(file).observeOn(Schedulers.newThread()).map(new Func1<File, Boolean>() {
			@Override
			public Boolean call(File file) {
				boolean success;
				String rootPath = VolumeManager.getInstance().getPrimaryPath();
				long time = System.currentTimeMillis();
				// The target folder is derived by `RecycleBinUtils` from the file path, the
				// current time and the primary storage root.
				String destDir = RecycleBinUtils.resolveRecycleDir(file.getPath(), time, rootPath);

				if (AppInfoUtils.isApi21OrAbove() && SafFileOps.isInSafRoot(file.getPath())) {
					success = RecycleBinUtils.moveFileInto(file, destDir);
				} else {
					// `renameTo` keeps the file name and reports failure by returning false rather
					// than throwing.
					success = file.renameTo(new File(destDir, file.getName()));
				}
				if (success) {
					// moved away, remove from media store
					MediaScanHelper.removeMissingMedia(file.getPath());
				}
				return success;
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean success) {
				if (progressDialog != null) {
					progressDialog.hide();
				}
				onOperationResult(success, countMessages);
			}
		});
	}

	/**
	 * Creates the comparator on first use and only updates its sort type and order afterwards, so
	 * the same instance is always returned.
	 */
	private FileComparator getSizeSpec(int sortType, int sortOrder) {
		if (sizeSpec == null) {
			sizeSpec = new FileComparator(sortType, sortOrder);
		} else {
			sizeSpec.setSort(sortType, sortOrder);
		}
		return sizeSpec;
	}

	/**
	 * The toolbar and counter always change together; tapping a page toggles both.
	 */
	private void setBarsVisibility(int visibility) {
		toolbar.setVisibility(visibility);
		counterView.setVisibility(visibility);
	}

	private void onDeleteClick(View view) {

		// remove from pager and update view
		removeCurrentPage();
	}

	/**
	 * Acts only when the model tracks folder sizes; `delta` is the removed file's length in bytes,
	 * taken off `folderPath`'s total.
	 */
	private void updateRecordProgress(FileModel dataSource, long delta) {
		if (fileDataSource != null && fileDataSource instanceof FolderSizeTracker) {
			((FolderSizeTracker) dataSource).subtractFolderSize(folderPath, delta, 1);
		}
	}

	/**
	 * Tail of the recycle-bin move. It mirrors the success branch of `onConfirm` but skips
	 * `setOption`, and the media-store update was already done on the worker thread.
	 */
	private void onOperationResult(boolean success, long delta) {
		if (success) {
			if (!fromOtherApp) {
				changed = true;
				updateRecordProgress(fileDataSource, delta);
			}
			onDeleteClick(pagerAdapter.getPrimaryView());
		} else {
			ToastHelper.showSuccessToast(activity, R.string.o9);
		}
	}

	private void copyFileAsync(final FileInfo fileInfo) {
		// Copies the file's stream on the IO scheduler, then shows a toast on the main thread:
		// `R.string.ro` on success, `R.string.rl` on failure. Errors are printed.
		Observable.just(fileInfo).observeOn(Schedulers.io()).map(new Func1<FileInfo, Boolean>() {
			@Override
			public Boolean call(FileInfo fileInfo) {
				return FileUtils.copyFile(fileInfo.openInputStream(), activity);
			}
		}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
			@Override
			public void call(Boolean succeed) {
				ToastHelper.showColoredWarningToast(activity, succeed ? R.string.ro : R.string.rl, 64);
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				throwable.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Bottom-sheet row clicks; the sheet is dismissed first and nothing happens when the list
		// is empty.
		if (photoPaths.size() != 0) {
			File file = new File((String) photoPaths.get(currentIndex));
			DialogManager.dismissCurrent();
			switch (view.getId()) {
				case R.id.t9:
					FileInfo dataSource = ModelProvider.getModelByName(file.getPath());
					copyFileAsync(dataSource);
					break;
				case R.id.tc:
					OperationViewHelper.shareFile(activity, file, "image/*");
					break;
				case R.id.t7:
					// `DetailActivity` gets the same origin extras this activity received plus the
					// current path. The last extra marks the caller.
					Intent intent = new Intent(activity, DetailActivity.class);
					intent.putExtra("id", itemId);
					intent.putExtra("data_id", dataId);
					intent.putExtra("from_other_app", fromOtherApp);
					intent.putExtra("isFromDown", fromDownload);
					intent.putExtra("path", (String) photoPaths.get(currentIndex));
					intent.putExtra("isFromPhotoViewActivity", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
					break;
			}
		}
	}

	/*--> view pager adapter*/

	/**
	 * view adapter behind ,for pager view to use
	 *
	 */
	public class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Page last passed to `setPrimaryItem`, i.e. the one on screen.
		 */
		private View primaryView;
		private FileModel fileSource;

		/**
		 * Maps pager position to the decoded bitmap so `destroyItem` and `recycleBitmaps` can free
		 * it; positions are only valid for this adapter's list.
		 */
		private SparseArray bitmapCache;

		public PhotoPagerAdapter(FileModel fileSource) {
			bitmapCache = new SparseArray();
			this.fileSource = fileSource;
		}


		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ZoomImageView imageView;
			View view = null;

			String path = (String) photoPaths.get(position);

			if (position == 0 && hasUriItem) {
				imageView = new ZoomImageView(activity);
				view = imageView;
				imageView.initZoom();
				//加载默认图片
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.jn));
				// container
				container.addView(view);

			} else {
				try {
					Bitmap bitmap = null;
					FileInfo fileInfo = null;
					int bitmapWidth = 0;
					int bitmapHeight = 0;
					// In-app images are resolved through the model. Other-root paths on API 23+
					// are read from the model's stream via `decodeBitmap`; all others are read by
					// path. Images from other apps are always read by path.
					if (!fromOtherApp) {
						fileInfo = fileSource.getItemByPath(path);
						if (AppInfoUtils.isApi23OrAbove() && SafFileOps.isInOtherRoot(path)) {
							BitmapFactory.Options options = BitmapUtils.getImageBounds(fileInfo.openInputStream());
							if (options != null) {
								bitmapWidth = options.outWidth;
								bitmapHeight = options.outHeight;
							}
							bitmap = decodeBitmap(fileInfo, options, screenWidth, screenHeight);
						} else {
							BitmapFactory.Options options = BitmapUtils.getImageBoundsFromPath(path);
							if (options != null) {
								bitmapWidth = options.outWidth;
								bitmapHeight = options.outHeight;
							}
							bitmap = BitmapUtils.decodeSampledPath(path, options, screenWidth, screenHeight);
						}
					} else {
						BitmapFactory.Options options = BitmapUtils.getImageBoundsFromPath(path);
						bitmap = BitmapUtils.decodeSampledPath(path, options, screenWidth, screenHeight);
					}

					// save
					bitmapCache.put(position, bitmap);

					// width or height >= 4000, then show use big image view

					// Measured on the original image bounds. fileInfo is non-null only
					// when not fromOtherApp, so images from other apps never use LargeImageView.
					if (fileInfo != null && (bitmapWidth >= 4000 || bitmapHeight >= 4000)) {
						// Worked examples on the original bounds: 6000x4000 or 3000x4000 reaches
						// the 4000 limit and uses `LargeImageView`, which reads its own stream;
						// 3999x3000 falls through. The scaled bitmap stays cached either way and
						// is recycled later.
						LargeImageView largeImageView = new LargeImageView(activity);
						view = largeImageView;
						largeImageView.setImage(fileInfo.openInputStream());
						container.addView(view);
					} else if (((String) photoPaths.get(position)).contains(".gif")) {
						// The whole GIF is read into memory, because `GifImageView` is fed a byte
						// array.
						byte[] gifByteArray = readFileBytes(path);

						GifImageView gifImageView = new GifImageView(activity);
						view = gifImageView;

						gifImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						gifImageView.setGifData(gifByteArray);
						gifImageView.startAnimation();
						container.addView(view);

					} else {
						imageView = new ZoomImageView(activity);
						view = imageView;
						imageView.initZoom();
						imageView.setImageBitmap(bitmap);
						// A failed decode leaves a null bitmap, so the default drawable is shown
						// instead.
						if (imageView.getDrawable() == null) {
							imageView.setImageResource(R.drawable.jn);
						}
						// container
						container.addView(view);
					}

				} catch (Exception catchE) {
					catchE.printStackTrace();
					view = null;
				} catch (OutOfMemoryError error) {
					error.printStackTrace();
					view = null;
				}
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
			// Frees the bitmap decoded for this position, if any, once its page leaves the pager's
			// window.
			Bitmap bitmap = (Bitmap) bitmapCache.get(position);
			bitmapCache.remove(position);
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each page's key object is its own view.
			return view == object;
		}

		@Override
		public int getCount() {

			return photoPaths.size();
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Called on every page change. It re-attaches a tap listener to the current page; the
			// toolbar's visibility is the state being toggled, and system UI follows it.
			primaryView = (View) object;
			if (primaryView != null) {
				primaryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int visible;
						// toggle status
						if (toolbar.getVisibility() == View.VISIBLE) {
							visible = View.GONE;
							hideSystemUi();
						} else {
							visible = View.VISIBLE;
							showSystemUi();
						}
						setBarsVisibility(visible);
					}
				});
			}
		}

		private Bitmap decodeBitmap(FileInfo fileModel, BitmapFactory.Options options, int outWidth, int outHeight) {
			// Decodes through the model's stream rather than a file path. EXIF rotation is read
			// from the path first and applied after decoding. Any exception is printed and yields
			// null.
			String path = fileModel.getPath3();
			int rotation = BitmapUtils.readExifRotation(path);
			Bitmap bitmap = null;
			BufferedInputStream inputStream = null;

			try {

				if (!fileModel.exists3()) {
					throw new FileNotFoundException();
				}
				inputStream = new BufferedInputStream(fileModel.openInputStream());

				if (options != null) {
					Rect rect = BitmapUtils.createRect(outWidth, outHeight);
					int width = rect.width();
					int height = rect.height();
					// The larger side and the pixel area of the target rect drive the sample size;
					// if `createRect` returns 1080x1920, it receives 1920 and 2,073,600.
					options.inSampleSize = BitmapUtils.calculateSampleSize(options, width > height ? width : height, width * height);
					// The options object arrives filled by a bounds-only pass, so this switch is
					// what makes the next call decode pixels.
					options.inJustDecodeBounds = false;
				}
				bitmap = BitmapFactory.decodeStream(inputStream,null, options);
				if (rotation != 0) {
					bitmap = BitmapUtils.rotateBitmap(rotation, bitmap);
				}
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}


		public void recycleBitmaps() {
			// Recycles every cached bitmap without clearing the map; it is called from
			// `onDestroy`.
			int size = bitmapCache.size();
			for (int i = 0; i < size; i++) {
				Bitmap b = (Bitmap) bitmapCache.valueAt(i);
				if (b != null) {
					b.recycle();
				}
			}
		}

		public View getPrimaryView() {
			return primaryView;
		}
	}

	/*--> init data etc.*/

	private void initToolbar() {
		// Styles the toolbar, installs it as the action bar and makes the navigation icon close
		// the activity. It starts hidden to match the immersive mode set in `onCreate`.
		toolbar = (Toolbar) findViewById(R.id.ek);
		if (toolbar != null) {
			toolbar.setTitleTextAppearance(this, R.style.co);
			toolbar.setTitleTextColor(getResources().getColor(R.color.fg));
			toolbar.setTitle(R.string.xg);
			toolbar.setSubtitleTextColor(getResources().getColor(R.color.fg));
			toolbar.setNavigationIcon(R.drawable.h2);

			// actionbar
			setSupportActionBar(toolbar);

			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			toolbar.setVisibility(View.GONE);
		}
	}

	private void initCounterView() {
		counterView = (TextView) findViewById(R.id.fx);
		if (counterView != null) {
			// Hidden at start; it appears only when a page is tapped.
			counterView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取上个界面传送过来的数据
	 */
	private void readIntentExtras() {
		// get intent
		Intent intent = getIntent();
		// Without an intent every field keeps its Java default, so `fromOtherApp` would be false
		// here although the extra's default is true.
		if (intent == null) {
			return;
		}
		// Defaults when absent: `fromOtherApp` true, id 0, data id and both sort values -1, and
		// recycle deletion allowed.
		fromOtherApp = intent.getBooleanExtra("from_other_app", true);
		itemId = intent.getLongExtra("id", 0);
		// Despite the key's name, this extra carries a file path.
		currentPath = intent.getStringExtra("photo_current_position");
		netPath = intent.getStringExtra("photo_net_path");
		dataUri = intent.getData();
		fromDownload = intent.getBooleanExtra("isFromDown", false);
		dataId = intent.getIntExtra("data_id", -1);
		sortOrder = intent.getIntExtra("sort_order", -1);
		sortType = intent.getIntExtra("sort_type", -1);
		allowDeleteToRecycle = intent.getBooleanExtra("allow_del_to_recycle",true);

		// from cache
		fileDataSource = ModelProvider.getCachedModelById(itemId);
	}

	private byte[] readFileBytes(String filePath){
		// Reads one byte at a time through the buffer into memory. It returns null if an
		// `IOException` occurs before the copy completes.
		byte[] byteArray = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		File file = new File(filePath);
		BufferedInputStream in = null;
		try{
			in = new BufferedInputStream(new FileInputStream(file));
			for(int i=in.read();i!=-1;i=in.read()){
				baos.write(i);
			}
			byteArray = baos.toByteArray();
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return byteArray;
	}

	private void loadPhotoList() {
		// Whatever was collected before an exception is kept, because the catch is followed by
		// `initViewPager` in every case.
		photoPaths = new ArrayList<String>();
		try {
			if (!fromOtherApp) {
				if (PermissionUtils.isSpecialDataId(dataId) || 17408 == dataId) {
					// For these ids only the given path is shown, as a single page.
					photoPaths.add(currentPath);
					currentIndex = 0;

				} else {
					// A Uri whose name has no image extension becomes page 0, with `hasUriItem`
					// set so the adapter draws a placeholder there.
					if (dataUri != null && !FileUtils.isImageExtension(FileUtils.getExtension(new File(dataUri.getPath()).getName()))) {
						photoPaths.add(dataUri.getPath());
						hasUriItem = true;
						currentIndex = 0;
					}

					// get all photo files in parent folder
					folderPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator));

					// "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", but "/a.jpg" gives "" and so
					// falls back to the root separator.
					if (folderPath.isEmpty()) {
						folderPath = File.separator;
					}
					// The stored "show_hide" preference decides whether hidden entries are listed.
					boolean showHide = PreferenceUtils.getBoolean("show_hide", false);

					FileInfo folder = fileDataSource.getItemByPath(folderPath);

					// get children
					List<FileInfo> fileModels = folder.listChildren(showHide);
					// sort by spec
					Collections.sort(fileModels, getSizeSpec(sortType, sortOrder));

					/*
					 * for given current position
					 */
					for (FileInfo fileModel : fileModels) {
						// The model's MIME type is what is tested, and directories are skipped
						// even if it matches.
						if (FileUtils.isImageExtension(fileModel.getMimeType()) && ! fileModel.isDirectory()) {
							// path
							photoPaths.add(fileModel.getPath3());

							// The index counts the placeholder page: with a placeholder followed
							// by a, b, c and b opened, `currentIndex` becomes 2.
							if (currentPath.equals(fileModel.getPath3())) {
								currentIndex = photoPaths.size() - 1;
							}
						}
					}
				}
			} else {
				// from other app
				loadFromUri();
			}
		} catch (Exception catchE) {
			catchE.printStackTrace();
		}

		initViewPager();
	}

	private void loadFromUri() {
		// parse uri, convert app extra to uri
		if (dataUri == null)
		{
			// Without a Uri the list stays empty and the pager shows nothing.
			ToastHelper.showSuccessToast(activity, R.string.o2);
			return ;
		}

		String filePath = "";
		// file uri
		if (dataUri.getScheme().equals("file")) {
			// get uri
			filePath = dataUri.getPath();
			// A `file` Uri is used directly and also stored as a database record.
			insertFileRecord(filePath);
		}else if(dataUri.getScheme().equals("content")){
			// For a `content` Uri the path comes from the DATA column of the first row; a missing
			// column or empty cursor leaves it empty.
			Cursor cursor = getContentResolver().query(dataUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

			try {
				if(cursor != null && cursor.getCount()>0) {
					cursor.moveToFirst();
					// file path
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (columnIndex >= 0) {
						filePath = cursor.getString(columnIndex);
					}
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		// An empty path (unknown scheme or no row) shows a toast and leaves the list empty.
		if (TextUtils.isEmpty(filePath)) {

			ToastHelper.showSuccessToast(activity, R.string.o2);

		} else {
			// all photo files in folder, as uri parent folder
			photoPaths = listFolderImages(filePath);
			// current index
			int size = photoPaths.size();
			for (int i = 0; i < size; i++) {
				String photoPath = (String) photoPaths.get(i);
				// Matching is by substring, and the last matching entry wins.
				if (photoPath.contains(filePath)) {
					currentIndex = i;
				}
			}
		}
	}

	private void initViewPager() {
		viewPager = (PhotoViewPager) findViewById(R.id.fw);

		if (viewPager != null) {
			// normal view pager
			viewPager.setOffscreenPageLimit(-1);
			float density = getResources().getDisplayMetrics().density;
			// Gap between pages in pixels: at density 2.0 this is 10 × 1.5 × 2 = 30 px.
			viewPager.setPageMargin((int) (10 * 1.5 * density));
			pagerAdapter = new PhotoPagerAdapter(fileDataSource);
			viewPager.setAdapter(pagerAdapter);
			// The first item is set before the listener is added, so the initial page does not
			// trigger `onPageSelected`; the counter and title are updated by hand below.
			viewPager.setCurrentItem(currentIndex);

			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					currentIndex = position;
					updateCounter();
					updateTitle();

					// The cast target always follows the page, and it is sent right away when a
					// session is connected.
					chromecastManager.setPendingUrl((String) photoPaths.get(currentIndex));
					if(chromecastManager.isConnected()){
						MediaItem mediaItem = MediaItem.fromPath((String) photoPaths.get(position));
						chromecastManager.loadMedia(mediaItem);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			updateCounter();
			updateTitle();
		}
	}

	private void initChromecast() {
		chromecastManager = CastManager.getInstance();
		chromecastManager.init(this);
		// Discovery starts now so the cast row can be offered when the bottom menu opens.
		chromecastManager.startDiscovery();

		// The pending URL is set only when there is a page to point at.
		if(photoPaths.size() > 0){
			chromecastManager.setPendingUrl((String) photoPaths.get(currentIndex));
		}
	}

	// --> pager control methods

	private void removeCurrentPage() {
		// Removing by index shifts the later paths down, so the next photo takes the removed one's
		// position.
		photoPaths.remove(currentIndex);
		int size = photoPaths.size();
		// With one path left, the index is forced to 0.
		if (size == 1) {
			currentIndex = 0;
		}
		//如果所有图片被删完 则结束activity
		if (size == 0){
			// When the last photo is gone, the activity closes.
			finish();
		}

		// new adapter for pager view
		pagerAdapter = new PhotoPagerAdapter(fileDataSource);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOffscreenPageLimit(5);

		// new status
		updateCounter();
		updateTitle();
	}

	// --> update view methods

	private void updateCounter() {
		// Nothing is shown for an empty list; an index past the end leaves the old text in place.
		if (photoPaths == null || photoPaths.size() == 0){
			return ;
		}
		if (currentIndex < photoPaths.size())
			counterView.setText(Integer.toString(currentIndex + 1).concat("/").concat(Integer.toString(photoPaths.size())));
	}

	private void updateTitle() {
		if (photoPaths == null || photoPaths.size() == 0){
			return ;
		}
		if (currentIndex < photoPaths.size()){
			File file ;
			// The single-page special-data case titles the page with `netPath`'s file name instead
			// of the listed path.
			if ((PermissionUtils.isSpecialDataId(dataId) || 17408 == dataId) && photoPaths.size() == 1)
			{
				file =  new File(netPath);
			}else {
				file =  new File((String) photoPaths.get(currentIndex));
			}
			toolbar.setTitle(file.getName());
		}
	}
	// --> update uri methods

	private void insertFileRecord(String file_path) {
		// Records a file opened from another app by building a `LabelEntity` from the file's
		// metadata plus the current time, then inserting it via the DAO from `DaoManager`.
		File file = new File(file_path);
		LabelEntity entity = new LabelEntity();
		// 不是文件夹
		entity.setDirectory(false);
		// 打开时间
		entity.setClickTime(DateUtils.currentTimeMillis());
		// 文件的最后修改时间
		entity.setModifiedTime(file.lastModified());
		// 文件类型
		entity.setMimeType(FileUtils.getMimeType(file.getName()));
		// 文件名
		entity.setName(file.getName());
		// 文件路径
		entity.setPath(file.getPath());
		// 文件大小
		entity.setSize(file.length());
		DaoManager.getDropboxDao().insert(entity);
	}

	/**
	 * 遍历文件夹文件,判断是否为图片,是则加入到完整list中,返回结果
	 *
	 * @param filePath 文件路径
	 * @return list 文件遍历结果
	 */
	public ArrayList listFolderImages(String filePath) {
		File dir;
		// Trailing slashes are stripped before the parent is taken, e.g. "/sdcard/Pictures/a.png"
		// gives "/sdcard/Pictures". A path with no slash makes `substring` throw, which
		// `loadPhotoList` catches.
		String tempPath = filePath.replaceFirst("/+$", "");
		String dirPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
		dir = new File(dirPath);
		return listPhotoFiles(dir);
	}

	//查找指定文件夹下所有图片
	private ArrayList listPhotoFiles(@NonNull File filedir) {
		// Returns null for a plain file. For a folder, only the extension decides inclusion, and
		// entries keep the unsorted order `listFiles` returns. If listing fails, the loop throws;
		// the activity is then finished with a toast and the empty list is returned.
		ArrayList list = null;
		File listFile[] = null;
		if (filedir.isFile()) {
			return null;
		} else {
			listFile = filedir.listFiles();
			list = new ArrayList();
			try {
				for (File file : listFile) {
					String fileName = file.getName();
					String extension = FileUtils.getExtension(fileName);
					if (FileUtils.isImageExtension(extension)) {
						//添加进图片集合
						list.add(file.getPath());
					}
				}
			} catch (Exception e) {
				finish();
				ToastHelper.showSuccessToast(this, R.string.o2);
				e.printStackTrace();

			}

		}
		return list;
	}

	/*--> system ui methods*/

	private void hideSystemUi() {
		// Hides the status and navigation bars in immersive mode. The layout flags keep content
		// drawn behind the bars, so toggling them does not resize the pages.
		View decoView = getWindow().getDecorView();
		// hide navigation bar
		decoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}

	private void showSystemUi() {
		View decoView = getWindow().getDecorView();
		// Keeps the same layout flags but drops the hide flags, so the bars reappear over the
		// image without a re-layout.
		decoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	/*--> bottom menu methods*/

	private void showBottomMenu() {
		// Builds the bottom sheet. The details row is hidden for the special data ids, and the
		// cast row appears only when Play services are available and a route is visible. Copy,
		// share and details go to `onClick`.
		View view = View.inflate(this, R.layout.e_, null);
		LinearLayout copyLayout = (LinearLayout) view.findViewById(R.id.t9);
		LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.tc);
		LinearLayout detailLayout = (LinearLayout) view.findViewById(R.id.t7);
		LinearLayout castLayout = (LinearLayout) view.findViewById(R.id.ta);
		final MediaRouteButton routerButton = (MediaRouteButton) view.findViewById(R.id.tb);

		routerButton.setRemoteIndicatorDrawable(getResources().getDrawable(R.drawable.hb));

		// hide detail for special data
		if (PermissionUtils.isSpecialDataId(dataId) || 17408 == dataId) {
			detailLayout.setVisibility(View.GONE);
		} else {
			detailLayout.setVisibility(View.VISIBLE);
		}

		if(chromecastManager.isPlayServicesAvailable() && chromecastManager.isRouteVisible()){
			castLayout.setVisibility(View.VISIBLE);
			chromecastManager.attachRouteButton(routerButton);
		}else{
			castLayout.setVisibility(View.GONE);
		}

		//events
		copyLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		castLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If connected, the current image is sent at once; otherwise the route button is
				// clicked to start choosing a device.
				if(chromecastManager.isConnected()){
					Log.d(tag, "showBottomView: mChromecastImpl is connected");
					MediaItem mediaItem = MediaItem.fromPath((String) photoPaths.get(currentIndex));
					chromecastManager.loadMedia(mediaItem);
				}else {
					Log.d(tag, "showBottomView: mChromecastImpl not connected");
					routerButton.performClick();
				}
				DialogManager.dismissCurrent();
			}
		});

		// show
		DialogManager.showDialog(this, view, true);
	}

	private void showProgressDialog() {

		// Built once and reused.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog.LoadingDialogBuilder(this)
					.setMessage(getString(R.string.f6)).setActionVisibility(View.GONE).setKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Any key, including back, only hides the dialog and is consumed; the
							// move keeps running.
							progressDialog.hide();
							return true;
						}
					}).build();
		}

		progressDialog.show();
	}
}
