package obbetra.filexpert.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import obbetra.filexpert.R;

/**
 * Thumbnails of files by their MIME type: a picture scaled down, a video's frame, a package's icon;
 * and the type's icon where there is none.
 */
public class ThumbnailLoader {

	private static final int SMALL = 96;
	private static final int LARGE = 512;

	/** The thumbnail of the file at path, or null when its type has none. */
	public static Bitmap loadThumbnail(Context context, String mimeType, String path, boolean large) {
		if (mimeType == null || path == null) return null;
		int size = large ? LARGE : SMALL;
		if (mimeType.startsWith("image/")) {
			return decodeSampled(context, path, size);
		}
		if (mimeType.startsWith("video/")) {
			return ThumbnailUtils.createVideoThumbnail(path,
					large ? MediaStore.Images.Thumbnails.MINI_KIND : MediaStore.Images.Thumbnails.MICRO_KIND);
		}
		if ("application/vnd.android.package-archive".equals(mimeType)) {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageArchiveInfo(path, 0);
			if (pi == null || pi.applicationInfo == null) return null;
			pi.applicationInfo.sourceDir = path;
			pi.applicationInfo.publicSourceDir = path;
			return toBitmap(pi.applicationInfo.loadIcon(pm));
		}
		return null;
	}

	public static Bitmap loadFileThumbnail(Context context, String mimeType, String path, boolean large) {
		return loadThumbnail(context, mimeType, path, large);
	}

	public static Bitmap createThumbnail(Context context, String mimeType, String path, boolean large) {
		return loadThumbnail(context, mimeType, path, large);
	}

	public static Bitmap getThumbnail(Context context, String mimeType, String path, boolean large) {
		return loadThumbnail(context, mimeType, path, large);
	}

	public static Bitmap getCachedThumbnail(Context context, String mimeType, String path, boolean large) {
		return loadThumbnail(context, mimeType, path, large);
	}

	public static Bitmap load(Context context, String mimeType, String path, boolean large) {
		return loadThumbnail(context, mimeType, path, large);
	}

	/** The thumbnail, else the type's icon. */
	public static Bitmap loadDefaultThumbnail(Context context, String mimeType, String path, boolean large) {
		Bitmap b = loadThumbnail(context, mimeType, path, large);
		return b != null ? b : getBitmap(context, mimeType);
	}

	/** The picture at path decoded at 1/sample of its size, or null. */
	public static Bitmap loadBitmap(Context context, String path, int sample) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = Math.max(1, sample);
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap load(Context context, String path, int sample) {
		return loadBitmap(context, path, sample);
	}

	/** The picture decoded with its sides near maxSide (kind: a MediaStore thumbnail kind, or a size). */
	public static Bitmap decodeSampled(Context context, String path, int maxSide) {
		if (maxSide == MediaStore.Images.Thumbnails.MINI_KIND) maxSide = LARGE;
		else if (maxSide == MediaStore.Images.Thumbnails.MICRO_KIND) maxSide = SMALL;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0) return null;
		int sample = 1;
		while (Math.max(o.outWidth, o.outHeight) / (sample * 2) >= maxSide) {
			sample *= 2;
		}
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	public static Bitmap decodeThumbnail(Context context, String path, int kind) {
		return decodeSampled(context, path, kind);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The type's icon as a bitmap. */
	public static Bitmap getBitmap(Context context, String mimeType) {
		return BitmapFactory.decodeResource(context.getResources(), getIconResource(mimeType));
	}

	/** The icon of a MIME type ("folder" for a folder). */
	public static int getIconResource(String mimeType) {
		if (mimeType == null) return R.drawable.img_file_empty;
		if (mimeType.equals("folder")) return R.drawable.folder;
		if (mimeType.startsWith("image/")) return R.drawable.image;
		if (mimeType.startsWith("audio/")) return R.drawable.audio;
		if (mimeType.startsWith("video/")) return R.drawable.video;
		if (mimeType.startsWith("text/")) return R.drawable.img_txt_icon;
		if (mimeType.equals("application/vnd.android.package-archive")) return R.drawable.apk_package;
		if (mimeType.contains("zip") || mimeType.contains("rar") || mimeType.contains("compressed")
				|| mimeType.contains("tar")) return R.drawable.class_zip;
		if (mimeType.startsWith("application/")) return R.drawable.doc;
		return R.drawable.img_file_empty;
	}

	public static int getIconForMimeType(String mimeType) {
		return getIconResource(mimeType);
	}

	public static int getIconId(String mimeType) {
		return getIconResource(mimeType);
	}

	public static Bitmap toBitmap(Drawable d) {
		if (d == null) return null;
		if (d instanceof BitmapDrawable) return ((BitmapDrawable) d).getBitmap();
		int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, w, h);
		d.draw(c);
		return b;
	}
}
