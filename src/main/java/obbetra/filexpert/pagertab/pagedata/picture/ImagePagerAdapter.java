package obbetra.filexpert.pagertab.pagedata.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.oblerix.android.simpletouchimageview.ImageData;
import com.oblerix.android.simpletouchimageview.ImageViewTouch;
import com.oblerix.android.simpletouchimageview.gif.GifImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.util2.BitmapUtils;

/**
 * The pages of ImageGalleryActivity. A still image is an ImageViewTouch with id index, a GIF a
 * GifImageView with id (index + 1) * 10000, the ids the activity looks its pages up by. Still
 * images come from the activity's bitmap cache, else are decoded at screen size.
 */
public class ImagePagerAdapter extends PagerAdapter {
	private final ImageGalleryActivity activity;
	private final String[] images;
	private final Bitmap singleImage;

	public ImagePagerAdapter(ImageGalleryActivity activity, String[] images) {
		this.activity = activity;
		this.images = images;
		this.singleImage = null;
	}

	public ImagePagerAdapter(ImageGalleryActivity activity, Bitmap singleImage) {
		this.activity = activity;
		this.images = null;
		this.singleImage = singleImage;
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
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		String path = images != null ? images[position] : null;
		if (path != null && path.regionMatches(true, path.length() - 4, ".gif", 0, 4)) {
			GifImageView gif = new GifImageView(activity);
			gif.setId((position + 1) * 10000);
			try {
				gif.setGifData(readBytes(path));
				gif.startAnimation();
			} catch (IOException e) {
				e.printStackTrace();
			}
			page = gif;
		} else {
			ImageViewTouch image = new ImageViewTouch(activity);
			image.setId(position);
			image.setBitmapAndFit(path != null ? loadBitmap(path) : singleImage, true);
			page = image;
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof GifImageView) {
			((GifImageView) object).destroy();
		}
		container.removeView((View) object);
	}

	private Bitmap loadBitmap(String path) {
		ImageData cached = activity.bitmapCache != null ? activity.bitmapCache.get(path) : null;
		if (cached != null && cached.getBitmap() != null && !cached.getBitmap().isRecycled()) {
			return cached.getBitmap();
		}
		BitmapFactory.Options options = BitmapUtils.getImageBoundsFromPath(path);
		return BitmapUtils.decodeSampledPath(path, options, ImageGalleryActivity.screenWidth,
				ImageGalleryActivity.screenHeight);
	}

	private static byte[] readBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
