package obbetra.filexpert.pagertab.pagedata.legacy.datasourceprovider.clss.pic;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medias {

	/**
	 * Sorted by ascending _ID. The caller owns the returned cursor and must close it.
	 */
	public static Cursor queryImages(Context context, String selection,
			String[] selectionArgs) { 
		String[] columns = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME };
		Cursor cursor = context
				.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
						selection, selectionArgs, MediaStore.Images.Media._ID+" ASC");
		return cursor;
	}

	/**
	 * Looks up the file path of the image with the given media id.
	 * 
	 * @param id
	 * @return null or String
	 */
	public static String queryImageByImageId(Context c, int id) {
		String where = MediaStore.Images.Media._ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cusor = queryImages(c, where, selectionArgs);
		// _ID is the table key, so at most one row matches. No match gives null.
		if (cusor.moveToFirst()) {
			String path = cusor.getString(cusor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cusor.close();
			return path;
		} else {
			cusor.close();
			return null;
		}
	}

	/**
	 * Looks up the display name of the image with the given media id.
	 * 
	 * @param id
	 * @return null or String
	 */
	public static String queryImageNameByImageId(Context c, int id) {
		String where = MediaStore.Images.Media._ID + " = ?";
		String[] selectionArgs = { String.valueOf(id) };
		Cursor cusor = queryImages(c, where, selectionArgs);
		// Same lookup as queryImageByImageId, but this reads DISPLAY_NAME instead of DATA.
		if (cusor.moveToFirst()) {
			String name = cusor
					.getString(cusor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
			cusor.close();
			return name;
		} else {
			cusor.close();
			return null;
		}
	}

	/**
	 * Lists the id and display name of every image.
	 * 
	 * @return JSONArray
	 */
	public static JSONArray getAllImageId(Context c) {
		// Each entry is {"id": int, "name": String}, in ascending _ID order. With no images the
		// array is empty.
		JSONArray array = new JSONArray();
		Cursor cursor = queryImages(c, null, null);
		if (cursor.moveToFirst()) {
			do {
				JSONObject json = new JSONObject();
				int image_id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String image_name = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				try {
					json.put("id", image_id);
					json.put("name", image_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The object is added even if a put failed, so an entry may lack a key.
				array.put(json);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return array;
	}

	/**
	 * Returns the file path of the image with the given media id.
	 * 
	 * @param c
	 * @param id
	 * @return String
	 */
	public static String getImagePath(Context c, int id) {
		String image_path = queryImageByImageId(c, id);
		return image_path;
	}

	/**
	 * Returns the display name of the image with the given media id.
	 * 
	 * @param c
	 * @param id
	 * @return String
	 */
	public static String getImageName(Context c, int id) {
		String imageName = queryImageNameByImageId(c, id);
		return imageName;
	}

	/**
	 * Decodes the image with subsampling and scales it to the given size.
	 * 
	 * @param path
	 * @param displayWidth
	 * @param displayHeight
	 * @return
	 */
	public static Bitmap decodeBitmap(String path, int displayWidth,
			int displayHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and returns no
		// pixels; the decode that keeps pixels comes after the flag is cleared.
		Bitmap bmp = BitmapFactory.decodeFile(path, op);
		// Ratios round up. For a 4000x3000 image and a 1000x1000 target, wRatio is 4, hRatio is 3
		// and inSampleSize becomes 4.
		int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth);
		int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight);
		// subsample when either dimension exceeds the target size
		if (wRatio > 1 || hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, op);
		if (bmp == null) {
			return null;
		}
		// The result always has exactly displayWidth by displayHeight pixels, so the aspect ratio
		// is not kept.
		bmp = Bitmap
				.createScaledBitmap(bmp, displayWidth, displayHeight, true);
		return bmp;
	}

	
	/*
	 * Asks the media scanner to rescan external storage
	 */
	public static void allScan(Context c){
			MediaScannerConnection.scanFile(c,
					new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
		
	}
	
}
