/*
 * Shows one or more images full-screen in a swipeable pager, with pinch, double-tap and drag zoom,
 * and bars for delete, share and file info. onCreate reads the intent: a path array and start
 * index from extras, or else the intent's data URI, which may be a file URI (then the folder's
 * images are listed), a content URI resolved to a path, or a URI decoded straight to one bitmap.
 * imagePaths and currentPosition are the shared state: the page listeners move the position, and
 * delete, share, info and the title all read the entry at that position. The provider and
 * local-copy delete paths end in removeImagePath, which rebuilds the adapter, and the adapter
 * gives each page a view id that the gesture code uses to find the current image.
 */
package obbetra.filexpert.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;

import valvolio.Gfile.GFile;
import com.oblerix.android.simpletouchimageview.ImageViewTouch;
import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.R;
import obbetra.filexpert.helper.AppBootstrap;
import obbetra.filexpert.helper.FileShareHelper;
import obbetra.filexpert.util2.BitmapUtils;
import obbetra.filexpertcore.activity.BaseActivity;
import obbetra.filexpertcore.contentprovider.FeContentProviderClient;
import obbetra.filexpertcore.contentprovider.FeContentProviderContractBase;
import obbetra.filexpertcore.dialog.FeDialog.Builder;
import obbetra.filexpertcore.utils.CommonUtils;

/**
 * 图片预览Activity
 *
 */
public class ImagePreviewActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Static so the static ImagePagerAdapter can read them as the target size when it decodes each
	 * page; onCreate sets them from the display metrics before any page exists.
	 */
	public static int screenWidth;//屏幕宽度
	public static int screenHeight;//屏幕高度

	ViewPager viewPager;
	private ImagePagerAdapter adapter;//图片适配器
	private Toolbar toolbar;//标题栏
	private RelativeLayout topToolbarMain;//顶部工具栏
	private LinearLayout bottomToolbarMain;//底部工具栏
	private LinearLayout menuDeleteLayout;//删除功能
	private LinearLayout menuShareLayout;//分享功能
	private LinearLayout menuInfoLayout;//信息功能
	private Intent intent;//意图，用来接收数据
	static String[] imagePaths;//存放图片的本地链接
	private Uri dataUri;//数据的uri
	private Bitmap bitmap;//位图
	private String localPath;//本地路径
	FeContentProviderClient contentProviderClient;
	private Uri srcUri;//资源uri
	/**
	 * The field starts true, but onCreate always overwrites it with the extra, whose default is
	 * false.
	 */
	private boolean isFromFe = true;//是否是来自fe的
	RelativeLayout viewPagerLayout;//ViewPager 布局
	/**
	 * Set by ScaleListener during a pinch and cleared on ACTION_UP by ViewTouchListener; while set
	 * the pager does not get touches.
	 */
	boolean isScaling;
	int pageIndex = 0;
	/**
	 * Index into imagePaths and also the view id of the still-image page at that index.
	 */
	int currentPosition = 0;//当前图片下标
	/**
	 * Set when a delete starts and cleared by FileOpenRunnable or DeleteConfirmListener.
	 */
	private boolean deleteInProgress = false;//是否正在删除
	boolean hasLoaded = false;
	boolean isPaused = false;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 动态设置屏幕宽高
		DisplayMetrics dm = new DisplayMetrics();
		// Read before any page is built because each page is decoded down to these sizes.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		setContentView(R.layout.activity_image_preview);
		intent = getIntent();
		// Decides whether deletion goes through the provider paths and whether the info button
		// stays visible.
		isFromFe = intent.getBooleanExtra("is_from_fe", false);
		ImageView unableOpen = (ImageView) findViewById(R.id.unable_open_img);
		// With the default 1 the images load at once; 0 only shows a toast, 2 loads only when the
		// mime type holds "image", and any other value does nothing.
		int canOpen = intent.getIntExtra("canOpen", 1);
		String mimetype = intent.getStringExtra("mimeType");
		// Runs before loading because configureMenu reads isFromFe and showImages needs the
		// toolbar for the title.
		initViews();
		switch (canOpen) {
		case 0:// 不能打开
			obbetra.filexpertcore.utils.CommonUtils.showToast(this,
					R.string.file_unable_open);
			break;
		case 1:
			unableOpen.setVisibility(View.GONE);
			loadImageExtras();
			AppBootstrap.onPreviewStarted();
			break;
		case 2:// 图片
			// A substring match, so "image/png" or "image/gif" both pass.
			if (mimetype.contains("image")) {
				unableOpen.setVisibility(View.GONE);
				loadImageExtras();
				AppBootstrap.onPreviewStarted();
			} else {
				obbetra.filexpertcore.utils.CommonUtils.showToast(this,
						R.string.file_unable_open);
			}
			break;
		default:
			break;
		}

	}


	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Waits 100 ms on the main thread before reading the app-wide change flags.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		try {
			// The flags are cleared first, so each reported change is handled once; the current
			// image then leaves the pager only if its file is gone.
			if (FeApplication.isFileChanged()
					|| FeApplication.isFileDeleted()) {
				FeApplication
						.setFileChanged(false);
				FeApplication
						.setFileDeleted(false);
				String delete = imagePaths[currentPosition];
				File file = new File(toFilePath(delete));
				if (!file.exists() && imagePaths != null) {
					removeImagePath(delete);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppsFlyerLib.onActivityResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppsFlyerLib.onActivityPause(this);
	}

	/**
	 * Resolves a content URI in three steps: if the provider's first row has _id 12, the
	 * provider's local path; else a non-empty cached copy under .pluginTmpFileDir; else a file the
	 * provider fetches from the cloud. On failure it posts a toast to the UI thread and returns
	 * null.
	 */
	private String getPathFromUri(Uri uri) {
		String path = null;
		String authority = uri.getAuthority();
		contentProviderClient = new FeContentProviderClient(this, authority);
		Cursor cursor = contentProviderClient.query(uri, null,
				"_id", null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			int index = cursor.getColumnIndex("_id");
			if (cursor.getInt(index) == 12) {
				cursor.close();
				localPath = FeContentProviderContractBase.buildLocalFilePath(uri);
				if (TextUtils.isEmpty(localPath)) {
					runOnUiThread(new UnableOpenRunnable(this));
					return path;
				}
				return localPath;
			} else {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}

		localPath = buildTempFilePath(uri, contentProviderClient, authority);
		File localFile = new File(localPath);
		if (localFile.exists()) {
			// A zero-length copy is deleted so it is fetched again; only a non-empty copy is
			// reused.
			if (localFile.length() == 0) {
				localFile.delete();
			} else if (localFile.length() > 0) {
				return localPath;
			}
		}
		// The returned bundle carries the destination URI, whose path becomes localPath, and the
		// source URI, kept in srcUri.
		Bundle bundle = contentProviderClient.openFileInCloud(uri);
		if (bundle != null) {
			Uri desUri = (Uri) bundle
					.getParcelable("desUri");
			srcUri = (Uri) bundle
					.getParcelable("srcUri");
			localPath = contentProviderClient.getFilePath(desUri);
			if (localPath != null && desUri != null) {
				return localPath;
			}
		}

		runOnUiThread(new OpenFailRunnable(this));
		return path;
	}

	private void loadImageExtras() {
		try {
			imagePaths = intent.getStringArrayExtra("com.nostra13.universalimageloader.IMAGES");
			currentPosition = intent.getIntExtra("com.nostra13.universalimageloader.IMAGE_POSITION", 0);
		} catch (Exception e) {
			e.printStackTrace();
			loadFromIntentData();
		}
		// Without a path array the intent's data URI is used instead.
		if (imagePaths != null) {
			showImages(imagePaths);
		} else {
			loadFromIntentData();
		}
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		topToolbarMain = (RelativeLayout) findViewById(R.id.top_toolbar_main);
		bottomToolbarMain = (LinearLayout) findViewById(R.id.bottom_toolbar_main);
		toolbar = (Toolbar) findViewById(R.id.top_toolbar);
		menuDeleteLayout = (LinearLayout) findViewById(R.id.menu_delete_layout);
		menuShareLayout = (LinearLayout) findViewById(R.id.menu_share_layout);
		menuInfoLayout = (LinearLayout) findViewById(R.id.menu_info_layout);
		viewPagerLayout = (RelativeLayout) findViewById(R.id.view_pager_layout);

		// Ripple backgrounds exist only from Lollipop on; older devices keep the layout's
		// background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			menuDeleteLayout.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
			menuShareLayout.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
			menuInfoLayout.setBackgroundResource(R.drawable.image_btn_cliclk_ripple);
		}

		setupToolbar();
		configureMenu();
	}

	private void configureMenu() {
		// In multi-select mode of the top activity all three buttons are hidden; outside FE only
		// info is hidden. Listeners are set in every case.
		FeMainActivityBase activity = (FeMainActivityBase) FeMainActivityBase.getTopActivity();
		if (activity != null && activity.isMultiSelectMode()) {
			menuDeleteLayout.setVisibility(View.GONE);
			menuShareLayout.setVisibility(View.GONE);
			menuInfoLayout.setVisibility(View.GONE);
		} else if (!isFromFe) {
			menuInfoLayout.setVisibility(View.GONE);
		}

		menuDeleteLayout.setOnClickListener(this);
		menuShareLayout.setOnClickListener(this);
		menuInfoLayout.setOnClickListener(this);
	}

	private void setupToolbar() {
		toolbar.setTitleTextColor(getResources().getColor(R.color.top_toolbar_txt_color));
		toolbar.setNavigationIcon(R.drawable.toolbar_back);
		toolbar.setNavigationOnClickListener(new BackClickListener(this));
	}

	private void loadFromIntentData() {
		dataUri = getIntent().getData();
		if (dataUri == null) {
			obbetra.filexpertcore.utils.CommonUtils.showToast(this,
					R.string.open_faile);
		} else if (dataUri.getScheme().equals("file")) {
			String path = dataUri.getPath();
			imagePaths = listImagePaths(path);
			for (int i = 0; i < imagePaths.length; i++) {
				if (imagePaths[i].contains(path)) {
					currentPosition = i;
				}
			}
			showImages(imagePaths);
		} else {
			// For other schemes the MediaStore DATA column gives a path; with none, the URI is
			// decoded straight to one bitmap.
			String filePath = null;
			try {
				filePath = queryFilePath(dataUri);
			} catch (Exception e) {
				finish();
			}
			if (filePath != null) {
				imagePaths = new String[] { filePath };
				showImages(imagePaths);
			} else {
				showSingleBitmap();
			}
		}
	}

	/**
	 * 删除当前图片
	 */
	private void deleteCurrentImage() {
		deleteInProgress = true;
		String path = "";
		try {
			path = imagePaths[currentPosition];
			if (!isFromFe) {
				obbetra.filexpert.helper.FileOpener.deleteFile(this, path);
			} else {
				AtomicBoolean isLocalFile = new AtomicBoolean(false);
				String targetPath;
				if (path.startsWith("content://")) {
					isLocalFile.set(true);
					targetPath = localPath;
				} else {
					isLocalFile.set(false);
					String fileUri = "file://" + imagePaths[currentPosition];
					targetPath = fileUri.substring(fileUri.indexOf("file://") + 7);
				}

				if (!isLocalFile.get()) {
					FileOpenRunnable task = new FileOpenRunnable(this, path);
					ArrayList<String> localFilePaths = new ArrayList<String>();
					localFilePaths.add(FeContentProviderContractBase.buildLocalFileString(toFilePath(path)));
					obbetra.filexpert.helper.FileOpener.deleteFiles(this, localFilePaths, (Runnable) task);
				} else {
					File file = GFile.fromPath(targetPath);
					DeleteConfirmListener listener = new DeleteConfirmListener(this, file, isLocalFile, path);
					// No dialog and no change when the local copy does not exist.
					if (file.exists()) {
						showDeleteDialog(this, file, listener);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast(this,
					getString(R.string.open_faile));
		}
	}

	/**
	 * 删除图片
	 */
	private void removeImagePath(String path) {
		// Drops every entry equal to path, duplicates included; with none left the activity
		// finishes.
		List<String> needKeepedPathArrayList = new ArrayList<String>();
		for (String item : imagePaths) {
			if (!item.equals(path)) {
				needKeepedPathArrayList.add(item);
			}
		}
		int newCount = needKeepedPathArrayList.size();
		try {
			if (newCount > 0) {
				viewPagerLayout.setVisibility(View.VISIBLE);
				// With one image left the only valid index is 0; otherwise the old index is kept.
				if (newCount == 1) {
					currentPosition = 0;
				}

				imagePaths = needKeepedPathArrayList.toArray(new String[newCount]);
				// A new adapter is set because the array it holds is fixed at construction.
				adapter = new ImagePagerAdapter(this, imagePaths);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(currentPosition);
				adapter.refresh();
				viewPagerLayout.setVisibility(View.VISIBLE);
				updateTitle();
			} else {
				finish();
			}

			// The screen below is refreshed so its listing shows the deletion.
			BaseActivity.getTopActivity().refreshContent();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Used when no file path is known: the data URI is decoded to one bitmap and shown in a
	 * one-page pager without a title.
	 */
	public void showSingleBitmap() {
		if (dataUri == null) {
			dataUri = getIntent().getData();
		}
		Bitmap b = null;
		try {
			b = BitmapUtils.decodeUri(this, dataUri, 1);
		} catch (Exception e) {
			finish();
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new ImagePagerAdapter(this, b);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		// This listener only moves the position, since there is no path to title.
		pageChangeListener = new PageSelectedListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		setupTouchListeners(viewPager);
	}

	/**
	 * Builds one page per entry, opens at currentPosition, and keeps the title in step with
	 * swipes.
	 */
	public void showImages(String[] pic) {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adapter = new ImagePagerAdapter(this, pic);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPosition);
		pageChangeListener = new AdapterPageListener(this);
		viewPager.setOnPageChangeListener(pageChangeListener);
		setupTouchListeners(viewPager);
		updateTitle();
	}

	private void setupTouchListeners(View imageView) {

		// The gesture detector exists only from API 7 on; ViewTouchListener checks it for null,
		// while the scale detector is always built.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
			gestureDetector = new GestureDetector(this,
					new GestureListener(this));
		}
		scaleDetector = new ScaleGestureDetector(this,
				new ScaleListener(this));
		// The listener sits on the pager itself, not on each page, so one pair of detectors serves
		// every page.
		imageView.setOnTouchListener(new ViewTouchListener(this));
	}

	/**
	 * The window title gets the file name after the last slash and the toolbar shows the position,
	 * e.g. index 2 of 5 shows "3/5". The range check guards an index left stale by a removal.
	 */
	final void updateTitle() {
		invalidateOptionsMenu();
		if (imagePaths != null && imagePaths != null
				&& imagePaths.length != 0 && currentPosition < imagePaths.length) {
			String filepath = imagePaths[currentPosition];
			setTitle(filepath.substring(filepath.lastIndexOf("/") + 1));
			toolbar.setTitle((currentPosition + 1) + "/" + imagePaths.length);
		}
	}

	@Override
	protected void onStop() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onStop();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.menu_delete_layout) {
			deleteCurrentImage();
		} else if (id == R.id.menu_share_layout) {
			shareCurrentImage();
		} else if (id == R.id.menu_info_layout) {
			showFileInfo();
		}
	}

	private void showFileInfo() {
		String path = imagePaths[currentPosition];
		if (!path.startsWith("content://")) {
			path = buildContentUri();
		}

		if (path != null) {
			obbetra.filexpert.helper.FileOpener.showFileInfo(this, path, true);
		}
	}

	private String buildContentUri() {
		String path = null;
		if (imagePaths == null || imagePaths.length == 0
				|| currentPosition >= imagePaths.length) {
			return path;
		} else {
			path = imagePaths[currentPosition];
			if (path.startsWith("file://")) {
				path = path
						.substring("file://"
								.length());
			} else if (path.startsWith("content://")) {
				path = localPath;
			}

			path = "content://obbetra.filexpertcore.contentprovider.local/local/path"
					+ path;
			return path;
		}
	}

	/**
	 * 分享
	 */
	private void shareCurrentImage() {
		// The provider URI is built in both cases, and a null result skips sharing; outside FE the
		// raw entry is shared as a File.
		String path = buildContentUri();
		if (path != null) {
			if (isFromFe) {
				FileShareHelper.share(path, this, false);
			} else {
				final String filePath = imagePaths[currentPosition];
				FileShareHelper.share(new File(filePath), this, false);
			}

		}
	}

	/**
	 * 显示删除对话框
	 */
	public static void showDeleteDialog(Context context, File file,
			DialogInterface.OnClickListener listener) {
		// Cancel has no listener, so it only closes the dialog.
		new Builder(context).setTitle(R.string.delete)
				.setMessage(R.string.delete_confirm)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.confirm, listener)
				.show();
	}

	public String queryFilePath(Uri imageUri) {
		String filePath = null;
		if (imageUri != null) {
			String path = imageUri.toString();
			if (path.startsWith("file")) {
				filePath = path.substring(7, path.length());
			} else {
				Cursor cursor = getContentResolver().query(imageUri, null,
						null, null, null);
				if (cursor != null) {
					try {
						cursor.moveToFirst();
						// Null when the provider has no DATA column; the cursor is closed in every
						// case by the finally block.
						int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (index >= 0) {
							filePath = cursor.getString(index);
						}
					} finally {
						cursor.close();
					}
				}
			}

		}

		return filePath;
	}

	public void toggleToolbars() {
		// Both bars follow the top bar's state, so they always show or hide together.
		if (topToolbarMain.getVisibility() == View.VISIBLE) {
			topToolbarMain.setVisibility(View.GONE);
			bottomToolbarMain.setVisibility(View.GONE);
		} else {
			topToolbarMain.setVisibility(View.VISIBLE);
			bottomToolbarMain.setVisibility(View.VISIBLE);
		}
	}

	private ImageViewTouch getImageViewAt(int index) {
		if (viewPager != null) {
			// The page id equals its index, so only pages the pager currently holds are found;
			// others give null.
			return (ImageViewTouch) viewPager.findViewById(index);
		}
		return null;
	}

	private GifImageView findGifView(int index) {
		if (viewPager != null) {
			return (GifImageView) viewPager
					.findViewById((index + 1) * 10000);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// Only the current page is released here; the adapter releases the others as it drops
		// them.
		try {
			ImageViewTouch image = getImageViewAt(currentPosition);
			if (image != null) {
				image.clear();
			}

			GifImageView gifImageView = findGifView(currentPosition);
			if (gifImageView != null) {
				gifImageView.destroy();
			}
			super.onDestroy();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 手势探测相关 */
	GestureDetector gestureDetector;
	ScaleGestureDetector scaleDetector;

	/** 用点击滑动变换图片 */
	private OnPageChangeListener pageChangeListener;

	/**
	 * 当前目录下所有的图片文件路径
	 *
	 * @param curFilePath
	 */
	public String[] listImagePaths(String curFilePath) {
		// Trailing slashes are trimmed before the parent is taken, e.g. "/sd/pics/a.jpg/" gives
		// the folder "/sd/pics".
		String file = curFilePath.replaceFirst("/+$", "");
		File parent = GFile
				.fromPath(file.substring(0, file.lastIndexOf("/")));
		int imageNum = listImageFiles(parent).size();
		List<String> list = listImageFiles(parent);
		return list.toArray(new String[imageNum]);
	}

	private List<String> listImageFiles(File dir) {
		if (dir.isFile()) {
			return null;
		}
		File[] files = dir.listFiles();
		List<String> list = new ArrayList<String>();

		try {
			for (File file : files) {
				if (obbetra.filexpertcore.utils.DialogUtils
						.isImageFile(file.getPath().replaceFirst("/+$", ""))) {
					list.add("file://" + file.getPath());
				}
			}
		} catch (Exception e) {
			// A failed listing, such as listFiles giving null, finishes the activity and shows a
			// message; the paths gathered so far are returned.
			finish();
			CommonUtils.showMessage(this, getString(R.string.open_faile));
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 根据传入的Uri、ContentProvider编号和Authority构建用于本地缓存的文件路径
	 *
	 * @param uri
	 *            ：用于获取相应路径
	 * @param contentProviderClient
	 *            ：用于获取ContentProvider编号
	 * @param replaceAuthority
	 *            ：Uri中的Authority，构建路径时跳过
	 * @return 本地缓存文件路径
	 */
	private String buildTempFilePath(Uri uri,
			FeContentProviderClient contentProviderClient,
			String replaceAuthority) {
		String path = uri.toString();
		String directory = obbetra.filexpertcore.utils.CommonUtils.getDataDirPath()
				+ File.separator + ".pluginTmpFileDir";
		int contentProviderId = contentProviderClient.getContentProviderId(uri);
		String remainPath = path.substring("content://".length()
				+ replaceAuthority.length() + 1, path.length());
		String userId = remainPath.substring(0, remainPath.indexOf("/"));
		String docId = path.substring(path.lastIndexOf("/") + 1, path.length());
		return directory + File.separator + contentProviderId + File.separator
				+ userId + File.separator + docId;
	}

	/** A local file given as a "file://" URI or a plain path. */
	static String toFilePath(String path) {
		return path.startsWith("file://") ? path.substring("file://".length()) : path;
	}

	/**
	 * The pages: a still image is an ImageViewTouch with id index, a GIF a GifImageView with id
	 * (index + 1) * 10000, the ids the activity looks its pages up by.
	 */
	static class ImagePagerAdapter extends PagerAdapter {
		/**
		 * Exactly one of images and singleImage is set, by the constructor used; getCount gives 1
		 * for the single bitmap.
		 */
		private final ImagePreviewActivity activity;
		private final String[] images;
		private final Bitmap singleImage;

		ImagePagerAdapter(ImagePreviewActivity activity, String[] images) {
			this.activity = activity;
			this.images = images;
			this.singleImage = null;
		}

		ImagePagerAdapter(ImagePreviewActivity activity, Bitmap singleImage) {
			this.activity = activity;
			this.images = null;
			this.singleImage = singleImage;
		}

		void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return images != null ? images.length : 1;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page counts as changed, so notifyDataSetChanged rebuilds all pages after a
			// removal.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page;
			String path = images != null ? toFilePath(images[position]) : null;
			// GIF is chosen by extension, in any case; the whole file is read into memory and
			// animated, and a read failure is logged while the empty view is still added.
			if (path != null && path.toLowerCase().endsWith(".gif")) {
				GifImageView gif = new GifImageView(activity);
				gif.setId((position + 1) * 10000);
				try {
					gif.setGifData(readBytes(path));
					gif.startAnimation();
				} catch (java.io.IOException e) {
					e.printStackTrace();
				}
				page = gif;
			} else {
				ImageViewTouch image = new ImageViewTouch(activity);
				image.setId(position);
				Bitmap bitmap = singleImage;
				if (path != null) {
					// Bounds are read first so the decode can be sampled down to the screen size;
					// this runs on the main thread.
					bitmap = BitmapUtils.decodeSampledPath(path, BitmapUtils.getImageBoundsFromPath(path),
							screenWidth, screenHeight);
				}
				image.setBitmapAndFit(bitmap, true);
				page = image;
			}
			container.addView(page);
			return page;
		}

		private static byte[] readBytes(String path) throws java.io.IOException {
			java.io.InputStream in = new java.io.FileInputStream(path);
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8 KB chunks until read reports no more bytes.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// A GIF's animation is stopped before its view is removed.
			if (object instanceof GifImageView) {
				((GifImageView) object).destroy();
			}
			container.removeView((View) object);
		}
	}

	/** The page of the single decoded image. */
	static class PageSelectedListener extends ViewPager.SimpleOnPageChangeListener {
		private final ImagePreviewActivity activity;

		PageSelectedListener(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPosition in step so the gesture code finds the right page.
			activity.currentPosition = position;
		}
	}

	/** A new page of the list becomes the current image, and the title follows. */
	static class AdapterPageListener extends ViewPager.SimpleOnPageChangeListener {
		private final ImagePreviewActivity activity;

		AdapterPageListener(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentPosition = position;
			activity.updateTitle();
		}
	}

	static ImageViewTouch currentImage(ImagePreviewActivity activity) {
		return activity.getImageViewAt(activity.currentPosition);
	}

	/** One tap shows or hides the bars; a double tap zooms in two times or back to fit; a drag pans. */
	static class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private final ImagePreviewActivity activity;

		GestureListener(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			activity.toggleToolbars();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			ImageViewTouch image = currentImage(activity);
			if (image == null) {
				return false;
			}
			// Above the fitted scale of 1 a double tap returns to fit; at fit it zooms to 2 around
			// the tap point.
			if (image.getScale() > 1F) {
				image.zoomTo(1F);
			} else {
				image.zoomAroundCenter(2F, e.getX(), e.getY());
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
			ImageViewTouch image = currentImage(activity);
			// At fit size the drag is not handled here.
			if (image == null || image.getScale() <= 1F) {
				return false;
			}
			image.panBy(-dx, -dy);
			return true;
		}
	}

	/** Pinch zoom of the current image; it never ends smaller than the fitted size. */
	static class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private final ImagePreviewActivity activity;

		ScaleListener(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			ImageViewTouch image = currentImage(activity);
			if (image == null) {
				return false;
			}
			activity.isScaling = true;
			// The new scale is the current one times this frame's factor, e.g. 1.5 × 1.1 gives
			// 1.65 around the fingers' focus.
			image.scaleAroundPoint(image.getScale() * detector.getScaleFactor(), detector.getFocusX(),
					detector.getFocusY());
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			ImageViewTouch image = currentImage(activity);
			// A pinch that ends below 1 snaps back to the fitted size.
			if (image != null && image.getScale() < 1F) {
				image.zoomTo(1F);
			}
		}
	}

	/** Hands the pager's touches to the detectors; a pinch or a zoomed image keeps them from the pager. */
	static class ViewTouchListener implements View.OnTouchListener {
		private final ImagePreviewActivity activity;

		ViewTouchListener(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Both detectors see every event, the scale detector first.
			activity.scaleDetector.onTouchEvent(event);
			if (activity.gestureDetector != null) {
				activity.gestureDetector.onTouchEvent(event);
			}
			// Read before ACTION_UP clears isScaling, so the last event of a pinch is still kept
			// from the pager; returning true stops the pager from swiping.
			boolean locked = activity.isScaling || activity.scaleDetector.isInProgress();
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				activity.isScaling = false;
			}
			ImageViewTouch image = currentImage(activity);
			return locked || (image != null && image.getScale() > 1F);
		}
	}

	/** The provider's file has no local copy. */
	static class UnableOpenRunnable implements Runnable {
		private final ImagePreviewActivity activity;

		UnableOpenRunnable(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Posted with runOnUiThread from getPathFromUri, so the toast shows on the main
			// thread.
			CommonUtils.showToast(activity, R.string.file_unable_open);
		}
	}

	/** The provider could not fetch the file. */
	static class OpenFailRunnable implements Runnable {
		private final ImagePreviewActivity activity;

		OpenFailRunnable(ImagePreviewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Posted with runOnUiThread from getPathFromUri when every way to a local file failed.
			CommonUtils.showToast(activity, R.string.open_faile);
		}
	}

	/** After the provider deleted the image: it leaves the pager. */
	static class FileOpenRunnable implements Runnable {
		private final ImagePreviewActivity activity;
		private final String path;

		FileOpenRunnable(ImagePreviewActivity activity, String path) {
			this.activity = activity;
			this.path = path;
		}

		@Override
		public void run() {
			// Run by the delete helper as its completion callback; it removes the entry string as
			// stored.
			activity.deleteInProgress = false;
			activity.removeImagePath(path);
		}
	}

	/** The confirmed delete of a provider file's local copy; the image then leaves the pager. */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final ImagePreviewActivity activity;
		private final File file;
		private final AtomicBoolean isLocalFile;
		private final String path;

		DeleteConfirmListener(ImagePreviewActivity activity, File file, AtomicBoolean isLocalFile, String path) {
			this.activity = activity;
			this.file = file;
			this.isLocalFile = isLocalFile;
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.deleteInProgress = false;
			if (file.delete() || !file.exists()) {
				activity.removeImagePath(path);
			} else {
				CommonUtils.showToast(activity, R.string.open_faile);
			}
		}
	}
}
