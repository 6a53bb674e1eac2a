package obbetra.filexpert.view.customview.photo.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import obbetra.filexpert.view.customview.photo.ZoomImageView;

/**
 * A very large image (4000 pixels or more a side): decoded at a power-of-two sample size whose
 * longer side is at most 4096 pixels, shown zoomable.
 */
public class LargeImageView extends ZoomImageView {
	private static final int MAX_SIDE = 4096;

	public LargeImageView(Context context) {
		super(context);
		initZoom();
	}

	public LargeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initZoom();
	}

	/** Reads the whole stream and closes it; a stream that does not decode leaves the view empty. */
	public void setImage(InputStream in) throws IOException {
		byte[] data;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);
		setImageBitmap(bitmap);
	}
}
