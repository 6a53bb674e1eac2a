/*
 * Shows a swipeable full-screen gallery of the images listed by a tab's data provider, with
 * action-bar commands to rotate, save, share and download the current picture. onCreate reads the
 * "tabId" and "filename" extras and starts a list loader for cloud providers. When fileList
 * already holds records, it selects the page matching the file name and wires up the pager
 * adapter, the page listener and the touch detectors; otherwise a placeholder image replaces the
 * pager. Menu handlers act on the shown image through the shared currentIndex, fileList and
 * imageUrls state. Memory callbacks shrink the shared image cache, and onDestroy resets the static
 * gallery flags and deletes the network image cache folder.
 */
package obbetra.filexpert.gallery;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.downloader.DownloadManager;
import com.valvolio.downloader.DownloadRequest;
import com.valvolio.fejmdns.NetworkDiscovery;
import com.valvolio.file.FileUtils;
import com.valvolio.java.task.TaskExecutor;
import com.valvolio.saveTo.FileDialogActivity;
import com.oblerix.android.simpletouchimageview.ImageUtils;
import com.oblerix.android.simpletouchimageview.ImageViewTouch;
import com.oblerix.android.simpletouchimageview.OnPageChangeListener;
import com.oblerix.android.simpletouchimageview.TouchGestureDetector;
import com.oblerix.android.simpletouchimageview.TouchScaleDetector;
import com.oblerix.android.simpletouchimageview.ViewPager;
import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.holoeverywhere.widget.ProgressBar;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.FileLister;
import obbetra.filexpert.R;
import obbetra.filexpert.bitmap.BitmapUtils;
import obbetra.filexpert.dataprovider.BackupRecord;
import obbetra.filexpert.dataprovider.DataProvider;
import obbetra.filexpert.dataprovider.cloud.CloudDataProvider;
import obbetra.filexpert.dataprovider.peer.PeerDataProvider;
import obbetra.filexpert.dataprovider.remote.RemoteDataProvider;
import obbetra.filexpert.dataprovider.remote.RemoteFileRecord;
import obbetra.filexpert.pagertab.pagedata.base.ProviderPageData;
import obbetra.filexpert.statistics.StatisticsLogger;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.DeviceInfo;
import obbetra.filexpert.util.ImageCache;

public class GalleryActivity extends SherlockActivity {

	protected String title;

	/**
	 * Screen size is kept statically so that rotateImage decodes bitmaps no larger than the
	 * display.
	 */
	public static int screenWidth;

	public static int screenHeight;

	private ImageView placeholderView;
	private String fileName = null;
	/**
	 * Index into fileList of the shown page, read by the title, menu, rotate, save and path code.
	 */
	int currentIndex = 0;
	/**
	 * Degrees applied to the GIF view, growing by 90 per rotate without wrapping back to 0.
	 */
	int rotation = 0;
	boolean useOriginal = false;

	/**
	 * Cleared by loadImage; toggleActionBar does nothing while it is false.
	 */
	boolean canToggleActionBar;

	boolean isDownloading = false;

	ViewPager viewPager;
	TouchGestureDetector gestureDetector;
	TouchScaleDetector scaleDetector;

	List<BackupRecord> fileList;

	/**
	 * Maps a record name to the local image path that rotateImage decodes.
	 */
	HashMap<String, String> imageUrls;

	/**
	 * App-wide image cache, shrunk by onLowMemory and onTrimMemory.
	 */
	private ImageCache cacheManager;

	private GalleryPagerAdapter adapter;
	private boolean isSaving = false;
	private OnPageChangeListener pageChangeListener;
	private File cacheDir;
	/**
	 * Scales from 0 to 1.4 times the view size around its centre over two seconds.
	 */
	private ScaleAnimation zoomAnimation;

	// GIF pages are looked up by an id derived from the page index
	private GifImageView getGifView(int pos) {
		// Page 0 gets id 10000 and page 3 gets id 40000, so while there are fewer than 10000 pages
		// these ids never meet the plain index ids used by getImageView.
		return (GifImageView) viewPager.findViewById((pos + 1) * 10000);
	}

	private ImageViewTouch getImageView(int pos) {
		// Image pages use the raw page index as their id, so page 0 is id 0.
		return (ImageViewTouch) viewPager.findViewById(pos);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Holo_Theme_Fullscreen);
		// Overlay mode lets the action bar float over the image instead of shrinking it; it must
		// be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		if (ChannelHelper.getChannel(this).equals("wangxun") && "amazon".equals("officialwangxun")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.gallery_view);
		cacheDir = FileUtils.getFile(AppUtils.getCacheRoot(), "networkImageView");

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_bg_black));

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The bar starts hidden and is shown later only through toggleActionBar.
		getSupportActionBar().hide();

		// The placeholder title and subtitle stay until updateTitle replaces them.
		setTitle("文件名");
		setTitleColor(Color.WHITE);
		getSupportActionBar().setSubtitle("1/12");
		StatisticsLogger.log(52);

		screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

		cacheManager = ImageCache.getInstance(FeApp.getInstance());

		zoomAnimation = new ScaleAnimation(0, 1.4f, 0, 1.4f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		zoomAnimation.setDuration(2 * 1000);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		placeholderView = (ImageView) findViewById(R.id.gallery_imageView1);

		try {
			// Missing extras make getExtras return null; the catch leaves fileName null, so no
			// record matches and the first page is shown.
			fileName = getIntent().getExtras().getString("filename");
		} catch (Exception e) {
			fileName = null;
		}

		int tabId = getIntent().getIntExtra("tabId", -1);
		// Without a tab id there is no provider to list, so the activity closes.
		if (-1 == tabId) {
			finish();
		} else {
			// The cast assumes the tab's page data is a ProviderPageData.
			DataProvider dataProvider = ((ProviderPageData) FileLister.getInstance().getTab(tabId)
					.getPageData()).getDataProvider();
			String action = getIntent().getAction();
			// Only the cloud image action combined with a cloud provider can fill the pager; every
			// other combination shows the placeholder.
			if (action.equals("obbetra.filexpert.gallery.GalleryView.cloud_image")) {
				if (dataProvider instanceof CloudDataProvider) {
					new TaskExecutor(new CloudListLoader(this, dataProvider)).execute();
					// The pager is built only if fileList already holds records at this point;
					// otherwise the placeholder is shown.
					if (fileList != null && fileList.size() > 0) {
						// Linear scan by name where the first match wins; for "b.jpg" in [a.jpg,
						// b.jpg] currentIndex becomes 1, and no match keeps 0.
						for (int i = 0; i < fileList.size(); i++) {
							BackupRecord record = fileList.get(i);
							if (record.getName().equals(fileName)) {
								currentIndex = i;
								break;
							}
						}
						adapter = new GalleryPagerAdapter(this, fileList, true);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(currentIndex);
						pageChangeListener = new PageChangeListener(this);
						// Runs after the index is set, so the subtitle reads for example "2/5".
						updateTitle();
						viewPager.setOnPageChangeListener(pageChangeListener);
						setupGestures(viewPager);
					} else {
						showPlaceholder();
					}

				} else {
					showPlaceholder();
				}
			} else {
				showPlaceholder();
			}
		}
	}

	private void showPlaceholder() {
		viewPager.setVisibility(View.GONE);
		placeholderView.setVisibility(View.VISIBLE);
	}

	private void setupGestures(View v) {
		// Fling gestures are only set up on API 7 and later, leaving gestureDetector null on older
		// systems; the scale detector is always created.
		if (Build.VERSION.SDK_INT >= 7) {
			gestureDetector = new TouchGestureDetector(this, new GestureListener(this));
		}
		scaleDetector = new TouchScaleDetector(this, new ScaleListener(this));
		v.setOnTouchListener(new TouchListener(this));
	}

	boolean isCloudImage;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is rebuilt on every call, and updateTitle invalidates it on each page so the
		// GIF rule below is re-checked.
		menu.clear();
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_imageview_remove_more, menu);
		// Before API 11 rotateImage cannot turn a GIF view, so the rotate item is dropped when the
		// name contains ".gif" anywhere.
		if (DeviceInfo.getSdkVersion() < 11 && fileList != null
				&& fileList.get(currentIndex).getName().contains(".gif")) {
			menu.removeItem(R.id.menu_imageview_roate);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		String path = "";

		try {
			// The path is computed for every item, including home; if this throws, the switch is
			// skipped and true is still returned.
			path = getCurrentImagePath();
			switch (item.getItemId()) {
				case android.R.id.home:
					finish();
					break;
				case R.id.menu_imageview_roate:
					rotateImage();
					break;
				case R.id.menu_imageview_save:
					saveImage(path);
					break;
				case R.id.menu_imageview_share:
					if (path == null) {
						ret = false;
						break;
					}
					shareImage(path);
					break;
				default:
					// Unhandled ids return false so the framework can process them.
					ret = false;
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	protected void clearCache() {
		File fileDetailPhotoPath = FileUtils.getFile(AppUtils.getCacheRoot(), "networkImageView");
		if (cacheDir != null && cacheDir.exists()) {
			AppUtils.deleteFile(fileDetailPhotoPath);
		}
	}

	private void shareImage(String path) {
		boolean isRemoteImage = false;
		String pathSuffix = path.replaceAll("/+$", "");
		pathSuffix = pathSuffix.substring((pathSuffix.lastIndexOf(".") + 1));
		pathSuffix = pathSuffix.toLowerCase();
		if (path.startsWith("smb://")) {
			String cacheRoot = AppUtils.getTempDir();
			// Network paths are replaced by a temp file named "tmp.<suffix>", written as PNG for
			// png and as JPEG otherwise.
			path = cacheRoot + File.separator + "tmp" + "." + pathSuffix;
			Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
			if ("png".equals(pathSuffix)) {
				compressFormat = Bitmap.CompressFormat.PNG;
			}
			try {
				// A false result from compress abandons sharing, while an exception only triggers
				// a garbage collection and sharing continues.
				if (!BitmapUtils.compress(BitmapUtils.decodeFile(path), compressFormat, path)) {
					return;
				}
			} catch (Exception e) {
				System.gc();
			}
			isRemoteImage = true;
		}
		AppUtils.shareFile(path, this, isRemoteImage);
	}

	@SuppressLint("NewApi")
	private void rotateImage() {
		ImageViewTouch iv;
		GifImageView gifImageView = null;
		Bitmap bm = null;
		try {
			// GIFs are turned by a view property; other images are decoded again from their
			// imageUrls path with their EXIF rotation and handed to the view.
			if (fileList.get(currentIndex).getName().contains(".gif")) {
				gifImageView = getGifView(currentIndex);
				// The angle grows even though it is only applied on API 11 and later, the only
				// versions where the menu keeps the rotate item.
				rotation += 90;
				if (DeviceInfo.getSdkVersion() >= 11) {
					gifImageView.setRotation(rotation);
				}
			} else {
				iv = getImageView(currentIndex);
				bm = ImageUtils.decodeBitmap(imageUrls.get(fileList.get(currentIndex).getName()),
						ImageUtils.getRotation(imageUrls.get(fileList.get(currentIndex).getName())),
						screenWidth, screenHeight);
				iv.rotateImage(bm);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// bm is non-null only after decoding finished, so a recycle happens only when the
			// view's rotation ran out of memory.
			if (bm != null) {
				bm.recycle();
				System.gc();
			}
		}

	}

	/**
	 * Remote and peer providers cache at networkImageView/<hashKey>; other providers cache at
	 * networkImageView/<hashKey>/<name>. Slashes become '#', so "a/b.jpg" maps to the file
	 * "a#b.jpg".
	 */
	private String getCurrentImagePath() {
		String path;
		DataProvider pdp = FileLister.getInstance().getCurrentProvider();
		String hashKey = ImageUtils.getCacheFileName(fileList.get(currentIndex), fileList.get(currentIndex)
				.getPath());
		File cacheDir;
		String cloudFileName;
		if (pdp instanceof RemoteDataProvider || pdp instanceof PeerDataProvider) {
			cacheDir = FileUtils.getFile(AppUtils.getCacheRoot(), "networkImageView");
			cloudFileName = hashKey;
		} else {
			cacheDir = FileUtils.getFile(AppUtils.getCacheRoot(), "networkImageView/" + hashKey);
			cloudFileName = fileList.get(currentIndex).getName();
		}
		path = FileUtils.getFile(cacheDir, cloudFileName.replace("/", "#")).getPath();
		return path;
	}

	private void saveImage(String path) {
		// In a remote gallery the record is queued for download; otherwise a save dialog opens on
		// the cached file's URI.
		if (RemoteDataProvider.isRemoteGallery) {
			downloadImage(fileList.get(currentIndex));
		} else {
			Intent i = new Intent(this, FileDialogActivity.class);
			i.setData(Uri.fromFile(new File(path)));
			startActivity(i);
		}
	}

	protected void downloadImage(BackupRecord record) {
		try {
			if (record == null) {
				return;
			}
			// Only remote records carry a device and host, so other records are ignored.
			if (!(record instanceof RemoteFileRecord)) {
				return;
			}
			RemoteFileRecord processRecord = (RemoteFileRecord) record;
			String localTmpPath = processRecord.getPath();
			String remotePath = processRecord.getName();
			String targetDir = processRecord.device.getId();
			long size = processRecord.getSize();
			DataProvider pdp = FileLister.getInstance()
					.getCurrentProvider();
			// The host comes from a remote or peer provider, and is empty for any other provider.
			final String src = NetworkDiscovery.buildUrl(
					pdp instanceof RemoteDataProvider ? ((RemoteDataProvider) pdp).getHost()
							: pdp instanceof PeerDataProvider ? ((PeerDataProvider) pdp).getHost() : "",
					"picture", targetDir, localTmpPath,
					NetworkDiscovery.getLocalId(FileLister.getInstance()), false);

			final String desc = remotePath;
			// The record name is the download description; the known size and the auto-start flag
			// are set before the task is queued.
			final DownloadRequest reqeust = new DownloadRequest(desc, src);
			reqeust.setSize(size);
			reqeust.setAutoStart(true);
			DownloadManager.addTask(FileLister.getInstance(), reqeust);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void updateTitle() {
		// The menu is invalidated even when the index is out of range; for index 2 of 5 records
		// the subtitle becomes "3/5".
		invalidateOptionsMenu();
		if (fileList.size() == 0 || fileList.size() <= currentIndex) {
			return;
		}
		setTitle(fileList.get(currentIndex).getName());
		getSupportActionBar().setSubtitle(
				String.valueOf(currentIndex + 1) + "/" + fileList.size());
	}

	/**
	 * An unreadable file, or any orientation other than the three plain rotations (flips
	 * included), gives 0 degrees.
	 */
	public static int readExifRotation(String path) {
		int rotation = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exifInterface != null) {
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
				default:
					break;
			}
		}
		return rotation;
	}

	public void loadImage(final GifImageView gv, final int index, final ProgressBar pb,
				   final ImageViewTouch iv) {
		// Both image views and the action bar stay hidden and toggling is blocked while
		// ImageLoadTask fills the page it is handed.
		pb.setVisibility(View.VISIBLE);
		gv.setVisibility(View.GONE);
		iv.setVisibility(View.GONE);
		getSupportActionBar().hide();
		canToggleActionBar = false;
		new ImageLoadTask(this, index, pb, gv, iv).execute(new Void[0]);
	}

	public void toggleActionBar() {
		if (canToggleActionBar) {
			if (getSupportActionBar().isShowing()) {
				getSupportActionBar().hide();
			} else {
				getSupportActionBar().show();
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Only the current page's bitmap is released here; the static flags are cleared so other
		// screens no longer see the gallery as open.
		ImageViewTouch iv = getImageView(currentIndex);
		if (iv != null) {
			iv.displayBitmap.recycle();
			iv.clear();
		}
		RemoteDataProvider.isRemoteGallery = false;
		AppUtils.inGallery = false;
		clearCache();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLowMemory() {
		// Keeps a quarter of the current cache size, so 400 becomes 100.
		cacheManager.trimToSize(cacheManager.size() / 4);
	}

	@Override
	public void onTrimMemory(int level) {
		// Level 60 is TRIM_MEMORY_MODERATE and empties the cache; levels from 40
		// (TRIM_MEMORY_BACKGROUND) up to 59 halve it.
		if (level >= 60) {
			cacheManager.evictAll();
		} else if (level >= 40) {
			cacheManager.trimToSize(cacheManager.size() / 2);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
