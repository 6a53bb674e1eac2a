package obbetra.filexpert.pagertab.pagedata.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;

import obbetra.filexpert.R;
import obbetra.filexpert.util2.BitmapUtils;

/**
 * Crops the image the gallery hands over in the extra "iamge_uri": a frame over the image is
 * dragged to move it or by a corner to size it; confirm saves the framed part beside the image as
 * name_crop.ext and returns its URI in "crop_image_uri".
 */
public class CropActivity extends Activity {
	private Bitmap bitmap;
	private CropView cropView;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getParcelableExtra("iamge_uri");
		path = uri == null ? null : uri.getPath();
		bitmap = path == null ? null : BitmapUtils.decodeFile(path);
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		cropView = new CropView(this);
		root.addView(cropView, new LinearLayout.LayoutParams(-1, 0, 1F));
		LinearLayout bar = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button confirm = new Button(this);
		confirm.setText(R.string.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveCrop();
			}
		});
		bar.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1F));
		bar.addView(confirm, new LinearLayout.LayoutParams(0, -2, 1F));
		root.addView(bar);
		setContentView(root);
	}

	/** Cuts the framed part out of the full image and writes it next to the source. */
	void saveCrop() {
		RectF r = cropView.cropInBitmap();
		Bitmap cropped = Bitmap.createBitmap(bitmap, (int) r.left, (int) r.top,
				Math.max(1, (int) r.width()), Math.max(1, (int) r.height()));
		int dot = path.lastIndexOf('.');
		boolean png = dot > 0 && path.substring(dot).equalsIgnoreCase(".png");
		String out = (dot > path.lastIndexOf('/') ? path.substring(0, dot) : path) + "_crop"
				+ (png ? ".png" : ".jpg");
		if (!BitmapUtils.saveBitmap(cropped,
				png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, out)) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(new File(out))));
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	/** The image fitted into the view with the crop frame over it, in view coordinates. */
	class CropView extends View {
		final RectF frame = new RectF();
		final RectF image = new RectF();
		private final Paint paint = new Paint();
		private float lastX, lastY;
		private int corner = -1;

		CropView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3F);
			paint.setColor(Color.WHITE);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
			float iw = bitmap.getWidth() * scale, ih = bitmap.getHeight() * scale;
			image.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
			frame.set(image);
			frame.inset(iw / 10, ih / 10);
		}

		/** The frame in the bitmap's own pixels; the whole image before the view is laid out. */
		RectF cropInBitmap() {
			if (image.isEmpty()) {
				return new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			float s = bitmap.getWidth() / image.width();
			RectF r = new RectF((frame.left - image.left) * s, (frame.top - image.top) * s,
					(frame.right - image.left) * s, (frame.bottom - image.top) * s);
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return r;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawBitmap(bitmap, null, image, null);
			canvas.drawRect(frame, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent e) {
			float x = e.getX(), y = e.getY();
			switch (e.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				corner = nearCorner(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX, dy = y - lastY;
				if (corner == -1) {
					frame.offset(dx, dy);
				} else {
					if (corner % 2 == 0) frame.left += dx; else frame.right += dx;
					if (corner < 2) frame.top += dy; else frame.bottom += dy;
					frame.sort();
				}
				frame.intersect(image);
				invalidate();
				break;
			}
			lastX = x;
			lastY = y;
			return true;
		}

		/** 0 top left, 1 top right, 2 bottom left, 3 bottom right, -1 none within 48 px. */
		private int nearCorner(float x, float y) {
			float[][] c = { { frame.left, frame.top }, { frame.right, frame.top },
					{ frame.left, frame.bottom }, { frame.right, frame.bottom } };
			for (int i = 0; i < 4; i++) {
				if (Math.abs(c[i][0] - x) < 48 && Math.abs(c[i][1] - y) < 48) {
					return i;
				}
			}
			return -1;
		}
	}
}
