package com.oblerix.android.simpletouchimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes pictures no bigger than the views that show them need. */
public class BitmapLoader {

	/** The picture's width and height, read without decoding it; null when it is no picture. */
	public static int[] readImageSize(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		return new int[] { options.outWidth, options.outHeight };
	}

	/** The picture decoded at the largest power-of-two reduction that still covers width x height. */
	public static Bitmap decodeScaledBitmap(String path, int[] size, int width, int height) {
		if (size == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (size[0] / (options.inSampleSize * 2) >= width && size[1] / (options.inSampleSize * 2) >= height) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
