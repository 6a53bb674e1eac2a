package obbetra.filexpert.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thumbnails of local pictures and music files, and streams of remote icons.
 */
public class ThumbnailUtils {

	/** The longer side of a list thumbnail, in pixels. */
	public static final int THUMB_SIZE = 96;
	/** The longer side of a picture shown full screen, in pixels. */
	public static final int IMAGE_SIZE = 1280;

	/** A thumbnail of the picture at path, or null when it cannot be decoded. */
	public static Drawable getImageThumb(Context context, String path) {
		try {
			Bitmap b = createImageThumbnailThrowErrorOrException(path, THUMB_SIZE, THUMB_SIZE);
			return b == null ? null : new BitmapDrawable(context.getResources(), b);
		} catch (Throwable e) {
			return null;
		}
	}

	/** The picture at path scaled down to fit the screen size of a viewer. */
	public static Bitmap getImage(String path) {
		return createImageThumbnailThrowErrorOrException(path, IMAGE_SIZE, IMAGE_SIZE);
	}

	/**
	 * Decodes path with the largest power-of-two sample size that keeps the picture at least
	 * width x height; decoding errors reach the caller.
	 */
	public static Bitmap createImageThumbnailThrowErrorOrException(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** kind 1 is the mini thumbnail (at least 512 x 384), any other kind the list thumbnail. */
	public static Bitmap createImageThumbnailThrowErrorOrException(Context context, String path, int kind) {
		return kind == 1 ? createImageThumbnailThrowErrorOrException(path, 512, 384)
				: createImageThumbnailThrowErrorOrException(path, THUMB_SIZE, THUMB_SIZE);
	}

	/** The cover picture embedded in the music file at path, or null. */
	public static Bitmap getMusicThumb(String path) {
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			byte[] art = r.getEmbeddedPicture();
			if (art == null) {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(art, 0, art.length, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
				sample *= 2;
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(art, 0, art.length, opts);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception e) {
			}
		}
	}

	/** Opens the given http(s) address for reading; null when it cannot be reached. */
	public static InputStream getUrl(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			return c.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}
}
