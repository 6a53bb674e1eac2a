/*
 * Full-screen image viewer with a swipeable ViewPager of images and a thumbnail Gallery strip.
 * onCreate reads a path array and a start position from the extras. Otherwise it uses
 * loadFromIntent, which lists the sibling images of a file URI, resolves a content URI to one
 * path, or shows one decoded bitmap when no path is found. setImages builds both adapters over the
 * shared static imagePaths and currentIndex, which the menu actions and page listeners then use.
 * Decoded images are kept by path in bitmapCache, and the shared ThumbnailCache is shrunk to a
 * quarter while the viewer is open and restored on destroy.
 */
package obbetra.filexpert.pagertab.pagedata.picture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Gallery;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valvolio.saveTo.FileDialogActivity;
import com.valvolio.util.FileUtils;
import com.oblerix.android.simpletouchimageview.ImageData;
import com.oblerix.android.simpletouchimageview.ImageViewTouch;
import android.support.v4.view.ViewPager;
import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.widget.Toast;

import obbetra.filexpert.ChannelHelper;
import obbetra.filexpert.FeApp;
import obbetra.filexpert.R;
import obbetra.filexpert.settings.AppSettings2;
import obbetra.filexpert.statistics.StatisticsHelper;
import obbetra.filexpert.util.AppUtils;
import obbetra.filexpert.util.DeviceInfo;
import obbetra.filexpert.util.ThumbnailCache;
import obbetra.filexpert.util2.BitmapUtils;

public class ImageGalleryActivity extends SherlockActivity {
	/**
	 * Set in onCreate. onDestroy clears it only if it still points at this activity, so an older
	 * viewer finishing does not wipe a newer viewer's reference.
	 */
	private static ImageGalleryActivity instance;
	private Bitmap currentBitmap;
	/**
	 * Keyed by the same paths as imagePaths. Created in onCreate and cleared in onDestroy.
	 * Preloading skips paths already present, and evictDistant removes far ones.
	 */
	public HashMap<String, ImageData> bitmapCache;
	private ThumbnailCache thumbnailCache;
	/**
	 * Display size in pixels, recorded in onCreate and passed as the decode target for rotation
	 * and preloading.
	 */
	public static int screenWidth;
	public static int screenHeight;
	GalleryAdapter galleryAdapter;
	Gallery gallery;
	ViewPager viewPager;
	ImagePagerAdapter pagerAdapter;
	/**
	 * Static, so it is shared by every instance. The menu actions check currentIndex against it,
	 * while preloadNeighbors and preloadAdjacent require it to be non-null.
	 */
	static String[] imagePaths;
	int currentIndex = 0;
	/**
	 * Accumulated degrees used only for GIF views. It grows by 90 on each rotate and is never
	 * reduced.
	 */
	int rotation = 0;
	boolean controlsHidden;
	private Uri imageUri;

	android.view.GestureDetector gestureDetector;
	android.view.ScaleGestureDetector scaleDetector;
	boolean touchLocked = false;
	boolean dataLoaded = false;

	private ViewPager.OnPageChangeListener pageListener;


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		getSupportMenuInflater().inflate(R.menu.menu_imageview, menu);
		MenuItem menuMore = menu.findItem(R.id.menu_imageview_more);
		// PDF export is offered only from API 19. Below API 11, rotate is removed for GIFs,
		// because rotateCurrent turns GIFs with View.setRotation, which it calls only from API 11.
		if (DeviceInfo.getSdkVersion() < 19) {
			menuMore.getSubMenu().removeItem(R.id.menu_imageview_save_to_pdf);
		}
		if (DeviceInfo.getSdkVersion() < 11) {
				// The ".gif" test matches the path's ending in any case, as the pager's does.
				if (imagePaths!=null && imagePaths[currentIndex].regionMatches(true, imagePaths[currentIndex].length() - 4, ".gif", 0, 4)) {
					menuMore.getSubMenu().removeItem(R.id.menu_imageview_roate);
				}
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Plain images are found by a view id equal to their page index. Returns null when no view
	 * carries that id.
	 */
	private ImageViewTouch getImageViewAt(int index) {
		return (ImageViewTouch) viewPager.findViewById(index);
	}

	/**
	 * GIF views are found by the id (index + 1) * 10000, so page 0 maps to 10000 and page 2 to
	 * 30000.
	 */
	private GifImageView getGifViewAt(int index) {
		return (GifImageView) viewPager
				.findViewById((index + 1) * 10000);
	}

	public static ImageGalleryActivity getInstance() {
		return ImageGalleryActivity.instance;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_imageview_share:
			shareCurrent();
			return true;
		case R.id.menu_imageview_delete:
			deleteCurrent();
			return true;
		case R.id.menu_imageview_roate:
			rotateCurrent();
			return true;
		case R.id.menu_imageview_crop:
			if (imagePaths == null || imagePaths.length == 0
					|| imagePaths.length <= currentIndex) {
				return true;
			}
			String path = imagePaths[currentIndex];
			Uri holoUri = Uri.parse("file://" + path);
			startCrop(holoUri, null, 102);
			return true;
		case R.id.menu_imageview_save_to_pdf:
			saveToPdf();
			return true;
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	 /**
	  * Reads the saved image's URI from the "crop_image_uri" extra and shows its path, resolved
	  * through getPathFromUri.
	  */
	 private void showSaveToast(Intent intent){
	    	if(intent!=null){
				Uri u = (Uri) intent.getParcelableExtra("crop_image_uri");
				Toast.makeText(this, getString(R.string.pic_save) +": "+getPathFromUri(u), Toast.LENGTH_LONG).show();
			}
	    }
	    
	    private void startCrop(Uri uri,String path,int requestCode){
			Intent crop = new Intent(this, CropActivity.class);
			crop.putExtra("iamge_uri", uri);
			startActivityForResult(crop, requestCode);
	    }
	    /**
	     * A GestureDetector is made only from API 7 (ECLAIR_MR1); below that gestureDetector stays
	     * null. The scale detector and the touch listener are always installed.
	     */
	    private void setupGestures(View v) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				gestureDetector = new android.view.GestureDetector(this,
						new PagerGestureListener(this));
			}

			scaleDetector = new android.view.ScaleGestureDetector(this,
					new PagerScaleListener(this));

			v.setOnTouchListener(new PagerTouchListener(this));
		}
	    
	    /**
	     * Maps the EXIF orientation tag to degrees. For example, ORIENTATION_ROTATE_270 gives 270.
	     * An unreadable file, or any other tag value such as undefined, normal or mirrored, gives
	     * 0.
	     */
	    public static int getExifRotation(String file) {
			int rotation = 0;

			ExifInterface exif = null;
			try {
				exif = new ExifInterface(file);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (exif == null) {
				return 0;
			}
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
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
			}
			return rotation;
		}
	    
	    private void shareImage(String path) {
			boolean isDeleteAfterFinished = false;
			if (path.startsWith("content://")) {
				Toast.makeText(ImageGalleryActivity.this, R.string.not_support,
						Toast.LENGTH_LONG).show();
				return;
			} else {
				String suffix = "";
				if (path.contains(".")) {
					suffix = path.replaceAll("/+$", "");
					suffix = suffix.substring(suffix.lastIndexOf(".") + 1);
					suffix = suffix.toLowerCase();
				}
				if (path.startsWith("smb://")) {
					String dest = AppUtils.getTempDir();
					dest += File.separator + "tmp." + suffix;
					Bitmap.CompressFormat format = null;
					if ("png".equals(suffix)) {
						format = Bitmap.CompressFormat.PNG;
					} else {
						format = Bitmap.CompressFormat.JPEG;
					}
					try {
						if (!BitmapUtils.saveBitmap(BitmapUtils.decodeFile(path),
								format, dest)) {
							return;
						}
					} catch (Exception e) {
						System.gc();
						return;
					}
					path = dest;

					isDeleteAfterFinished = true;
				}

				AppUtils.shareFile(path, this, isDeleteAfterFinished);
			}
		}
		
		 /**
		  * A file URI lists the images for its path through ImageFolderScanner and picks the start
		  * index from that list. Other schemes go through getPathFromUri, and setSingleImage
		  * decodes the URI directly when no path comes back.
		  */
		 private void loadFromIntent(){
		    	imageUri = getIntent().getData();
				if (imageUri.getScheme().equals("file")) {
					String currentPath = imageUri.getPath();
					ImageGalleryActivity.imagePaths = ImageFolderScanner
							.listImagePaths(currentPath);
					// Matches by containment with no break, so when several paths contain
					// currentPath the last one in the list is chosen. With no match, currentIndex
					// keeps its earlier value.
					for (int i = 0; i < ImageGalleryActivity.imagePaths.length; i++) {
						if (ImageGalleryActivity.imagePaths[i]
								.contains(currentPath)) {
							currentIndex = i;
						}
					}
					setImages(ImageGalleryActivity.imagePaths);
					return;

				} else {
					String p = null;
					try {
						p = getPathFromUri(imageUri);
					} catch (Exception e) {
						Toast.makeText(this, R.string.cant_open_file,
								Toast.LENGTH_SHORT).show();
						finish();
					}
					if (p != null) {
						ImageGalleryActivity.imagePaths = new String[] { p };
						setImages(ImageGalleryActivity.imagePaths);
					} else {
						setSingleImage();
					}
				}
		    }
		    
		    private void saveToPdf() {
				String path = getPathFromUri(Uri
						.parse("file://" + imagePaths[currentIndex]));

				if (path != null) {
					Intent intent = new Intent(ImageGalleryActivity.this,
							FileDialogActivity.class);
					intent.putExtra("SAVE_TO_PDF", true);
					intent.putExtra("SAVE_TO_PATH", path);
					ImageGalleryActivity.this.startActivity(intent);
				}
			}
		    
		    private void shareCurrent() {
		    	if (imagePaths == null || imagePaths.length == 0
						|| imagePaths.length <= currentIndex) {
					return;
				}
				String path = imagePaths[currentIndex];

				if (path.startsWith("file://")) {
					path = path.replace("file://", "");
				}
				shareImage(path);
		    }
		    private void rotateCurrent() {
		    	if (imagePaths == null || imagePaths.length == 0
						|| currentIndex >= imagePaths.length) {
					return;
				}
				Bitmap bp = null;
				try {
					// GIFs are turned as views by adding 90 to the rotation field, with nothing
					// visible below API 11. Other images are decoded again with the screen size as
					// the sampling target and passed to the view's rotateImage.
					if (imagePaths[currentIndex].regionMatches(true, imagePaths[currentIndex].length() - 4, ".gif", 0, 4)) {
						GifImageView img = getGifViewAt(currentIndex);
						rotation += 90;
						if (DeviceInfo.getSdkVersion() >= 11) {
							img.setRotation(rotation);
						}

					} else {
						ImageViewTouch img = getImageViewAt(currentIndex);
						bp = BitmapUtils.decodeSampledPath(imagePaths[currentIndex],
								BitmapUtils.getImageBoundsFromPath(imagePaths[currentIndex]),
								ImageGalleryActivity.screenWidth,
								ImageGalleryActivity.screenHeight);
						img.rotateImage(bp);
					}

				} catch (OutOfMemoryError e) {
					if (bp != null) {
						bp.recycle();
						System.gc();
					}
				}
		    }
		    
		    private void deleteCurrent() {
				if (imagePaths == null || imagePaths.length == 0
						|| currentIndex >= imagePaths.length) {
					return;
				}
				String path = "file://" + imagePaths[currentIndex];
				String cachePath = imagePaths[currentIndex];
				if (path.startsWith("file://")) {
					path = path.substring(path.indexOf("file://")
							+ "file://".length());
					File f = FileUtils.getFile(path);
					DialogInterface.OnClickListener deleteListener = new DeleteImageListener(
							this, f, cachePath);

					if (f.exists()) {
						showDeleteConfirm(ImageGalleryActivity.this, f,
								deleteListener);
					}
				} else {
					Toast.makeText(ImageGalleryActivity.this, R.string.not_support,
							Toast.LENGTH_LONG).show();
				}
		    }
		    /**
		     * Starts background loads at screen size for the pages on either side of the current
		     * one. Unlike preloadAdjacent, it does not check bitmapCache first. setImages calls it
		     * once after the start page is set.
		     */
		    private void preloadNeighbors() {
				if (currentIndex + 1 < imagePaths.length) {
					new ImageLoadTask(this, screenWidth, screenHeight).execute(
							new String[] { imagePaths[currentIndex + 1] });
				}
				if (currentIndex - 1 >= 0) {
					new ImageLoadTask(this, screenWidth, screenHeight).execute(
							new String[] { imagePaths[currentIndex - 1] });
				}
			}
		    /**
		     * Rebuilds the menu first so the GIF rule in onCreateOptionsMenu follows the current
		     * page. It then sets the title to the file name after the last "/" and the subtitle to
		     * a 1-based position, so index 2 of 12 gives "3/12".
		     */
		    final void updateTitle() {
				invalidateOptionsMenu();
				if (imagePaths == null){
					return;
				}
				if (imagePaths == null || imagePaths.length == 0
						|| currentIndex >= imagePaths.length) {
					return;
				}

				setTitle(imagePaths[currentIndex].substring(imagePaths[currentIndex]
						.lastIndexOf("/") + 1));
				getSupportActionBar().setSubtitle(
						(currentIndex + 1) + "/" + imagePaths.length);
		    }
		    /**
		     * Looks in the thumbnail cache first. On a miss it loads a thumbnail, uses the gallery
		     * icon if loading throws anything, and caches the result. A null thumbnail is returned
		     * as null and not cached, so the next call tries again.
		     */
		    public Drawable getIconDrawable(String path_in_media_store) {

				if (TextUtils.isEmpty(path_in_media_store)) {
					return null;
				}
				Drawable drawable = thumbnailCache.get(path_in_media_store);

				if (drawable == null) {
					try {
						drawable = BitmapUtils.loadThumbnail(this,
								path_in_media_store);
					} catch (Throwable e) {
						drawable = getResources().getDrawable(R.drawable.img_class_gallery_icon);
					}
					if (drawable == null) {
						return null;
					} else {
						thumbnailCache.put(path_in_media_store,
								drawable);
					}
				}
				return drawable;
			}
		    /**
		     * The gallery and the pager get the same array and start at currentIndex. The page
		     * listener is attached after setCurrentItem, so setting the start page does not reach
		     * it.
		     */
		    public void setImages(String[] images) {
		    	DeviceInfo.getSdkVersion();
		    	gallery = (Gallery) findViewById(R.id.gallery);

				galleryAdapter = new GalleryAdapter(this, images);
				gallery.setAdapter(galleryAdapter);
				gallery.setSelection(currentIndex);

				gallery.setOnItemClickListener(new GalleryItemClickListener(this));

				viewPager = (ViewPager) findViewById(R.id.viewPager);

				pagerAdapter = new ImagePagerAdapter(this, images);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentIndex);
				preloadNeighbors();
				pageListener = new GalleryPageListener(this);
				viewPager.setOnPageChangeListener(pageListener);

				setupGestures(viewPager);

				updateTitle();
		    }
		   
		    /**
		     * Used when the intent URI gives no file path. It decodes the URI once into a bitmap
		     * and shows that alone with single-image listeners, without preloading or a title
		     * update. imageUri is read from the intent if loadFromIntent has not set it yet.
		     */
		    public void setSingleImage() {
		    	if (imageUri == null) {
					imageUri = getIntent().getData();
				}
		    	Bitmap singleImageBitmap = null;
				try {
					singleImageBitmap = BitmapUtils.decodeUri(this,
							imageUri, 1);
				} catch (Exception e) {
					Toast.makeText(this, R.string.cant_open_file,
							Toast.LENGTH_SHORT).show();
					finish();
				}

				gallery = (Gallery) findViewById(R.id.gallery);

				galleryAdapter = new GalleryAdapter(this, singleImageBitmap);
				gallery.setAdapter(galleryAdapter);
				gallery.setSelection(currentIndex);

				gallery.setOnItemClickListener(new SingleImageClickListener(this));

				viewPager = (ViewPager) findViewById(R.id.viewPager);

				pagerAdapter = new ImagePagerAdapter(this, singleImageBitmap);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentIndex);

				pageListener = new SingleImagePageListener(this);
				viewPager.setOnPageChangeListener(pageListener);

				setupGestures(viewPager);
		    }


		    /**
		     * Starts loads for the next two pages not yet in bitmapCache. For example, at index 3
		     * of 10 it checks paths 4 and 5.
		     */
		    protected void preloadAdjacent() {
				if (currentIndex + 1 < imagePaths.length
						&& !bitmapCache.containsKey(imagePaths[currentIndex + 1])) {
					new ImageLoadTask(ImageGalleryActivity.this,
							screenWidth, screenHeight).execute(
							new String[] { imagePaths[currentIndex + 1] });
				}
				if (currentIndex + 2 < imagePaths.length
						&& !bitmapCache.containsKey(imagePaths[currentIndex + 2])) {
					new ImageLoadTask(
							ImageGalleryActivity.this, screenWidth, screenHeight)
							.execute(new String[] { imagePaths[currentIndex + 2] });
				}
			}

		    /**
		     * Removes cached entries exactly five pages away. When moving one page at a time, this
		     * keeps the cache to a window around the current page. For example, at index 7 of a
		     * list of at least 13 it removes paths 2 and 12 if present.
		     */
		    protected void evictDistant() {
				if (currentIndex - 5 > 0
						&& bitmapCache.containsKey(imagePaths[currentIndex - 5])) {
					bitmapCache.remove(imagePaths[currentIndex - 5]);
				}
				if (currentIndex + 5 < imagePaths.length
						&& bitmapCache.containsKey(imagePaths[currentIndex + 5])) {
					bitmapCache.remove(imagePaths[currentIndex + 5]);
				}
			}
		    /**
		     * Hides or shows the thumbnail strip and the action bar together, based on the strip's
		     * visibility.
		     */
		    public void toggleChrome() {
				if (gallery.getVisibility() == View.VISIBLE) {
					gallery.setVisibility(View.GONE);
					getSupportActionBar().hide();
				} else {
					gallery.setVisibility(View.VISIBLE);
					getSupportActionBar().show();
				}
			}
		    public String getPathFromUri(Uri u) {
				String imgPath = null;

				if (u != null) {
					String u_str = u.toString();
					if (u_str.startsWith("file")) {
						imgPath = u_str.substring(7, u_str.length());
					} else {
						Cursor cursor = getContentResolver().query(u, null, null,
								null, null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
								if (dataIndex >= 0) {
									imgPath = cursor.getString(dataIndex);
								}
							}
							cursor.close();
						}
					}
				}
				return imgPath;
			}
			    
		    @Override
		    public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				this.setTheme(R.style.Holo_Theme_Fullscreen);
				
				this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
				
				if (ChannelHelper.getChannel(ImageGalleryActivity.this).equals("wangxun") && "amazon".equals("officialwangxun")) {
					this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				ImageGalleryActivity.screenWidth = dm.widthPixels;
				ImageGalleryActivity.screenHeight = dm.heightPixels;

				setContentView(R.layout.ac_image_gallery);
				thumbnailCache = ThumbnailCache.getInstance(FeApp.getInstance());
				// Quarters the shared thumbnail cache for as long as the viewer runs. onDestroy
				// multiplies it back by four, so these two calls go together.
				thumbnailCache.setMaxSize(thumbnailCache.getMaxSize() / 4);
				
				getSupportActionBar().setBackgroundDrawable(
						getResources().getDrawable(R.drawable.ab_bg_black));
				getSupportActionBar().setDisplayShowHomeEnabled(false);
				getSupportActionBar().setDisplayShowTitleEnabled(true);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				setTitle("文件名");
				setTitleColor(Color.WHITE);
				getSupportActionBar().setSubtitle("1/12");

				instance = this;
				bitmapCache = new HashMap<String, ImageData>();
				StatisticsHelper.recordMenuClick(36);

				AppUtils.applySettings(this, new AppSettings2(
						ImageGalleryActivity.this));
				Bundle bun = this.getIntent().getExtras();

				// Reads the path array and start position from the image-loader extras. Any
				// exception here, such as null extras, falls back to loadFromIntent and skips
				// setImages.
				try {
					ImageGalleryActivity.imagePaths = bun
							.getStringArray("com.nostra13.universalimageloader.IMAGES");
					currentIndex = bun
							.getInt("com.nostra13.universalimageloader.IMAGE_POSITION",
									0);
					// The picture lists send file:// URIs; the viewer works on plain paths.
					for (int i = 0; imagePaths != null && i < imagePaths.length; i++) {
						imagePaths[i] = imagePaths[i].replaceFirst("^file://", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadFromIntent();
					return;
				}

				
				// When extras are present but hold no path array, the intent's URI is used
				// instead.
				if (imagePaths != null) {
					setImages(imagePaths);
					
				} else {
					loadFromIntent();
				}
		    }
		    
		    @Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {

				// Only a successful crop (request 102) is acted on. Its intent carries the saved
				// image's URI.
				if (resultCode == RESULT_OK) {
					switch (requestCode) {
					case 102:
						showSaveToast(data);
						break;
					default:
						break;
					}
				}
			}
		    /**
		     * Releases only the current page's decoded image and GIF view, then clears the static
		     * instance and restores the thumbnail cache size.
		     */
		    @Override
			protected void onDestroy() {
				if (bitmapCache != null) {
					bitmapCache.clear();
				}
				ImageViewTouch img = getImageViewAt(currentIndex);
				if (img != null) {
					img.imageData.recycle();
					img.clear();
				}
				GifImageView gifImg = getGifViewAt(currentIndex);
				if (gifImg != null) {
					gifImg.destroy();
				}
				if (instance == this) {
					instance = null;
				}
				thumbnailCache.setMaxSize(thumbnailCache.getMaxSize() * 4);
				super.onDestroy();
				System.gc();
			}
		    
		    @Override
		    protected void onResume() {
				super.onResume();
			}
		    @Override
			protected void onStop() {

				// Release the Bitmap
				if (currentBitmap != null && !currentBitmap.isRecycled()) {
					currentBitmap.recycle();
				}

				super.onStop();
			}
		/**
		 * Cancel dismisses with no action. Confirm runs deleteAction, which does the delete.
		 */
		public static void showDeleteConfirm(Context context,
				final File f, final DialogInterface.OnClickListener deleteAction) {
			new AlertDialog.Builder(context)
					.setTitle(R.string.delete)
					.setMessage(R.string.delete_confirm)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.confirm, deleteAction).show();
		}
		
}
