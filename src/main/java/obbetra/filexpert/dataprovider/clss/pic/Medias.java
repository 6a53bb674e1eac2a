/*
 * Static helpers for looking up images in MediaStore's external image table, decoding a bitmap to
 * a given size, and asking the media scanner to index files or folders.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medias {

	public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";
	public static Cursor queryImages(Context context, String selection, String[] args) {
		Cursor cursorImage = null;

		// Only the id, file path and display name are fetched, so callers may read only these
		// columns.
		String[] proj = {
			MediaStore.Images.ImageColumns._ID,
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns.DISPLAY_NAME,
	};

		ContentResolver resolver = context.getContentResolver();

		// Rows come back sorted by ascending id; a null selection returns every image.
		cursorImage = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, selection, args, MediaStore.Images.ImageColumns._ID + " ASC");

		return cursorImage;
	}

	public static String queryImageByImageId(Context context, int id){

		String selection = MediaStore.Images.Media._ID + " = ?";
		String[] args = {id + ""};
		Cursor cursorImage = Medias.queryImages(context, selection, args);

		// Only the first matching row is used, and the cursor is closed on both branches; a
		// missing id returns null.
		if (cursorImage.moveToFirst()){
			String image_path = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursorImage.close();
			return image_path;
		}else{
			cursorImage.close();
			return null;
		}
	}
	
	public static String queryImageNameByImageId(Context context, int id){

		String selection = MediaStore.Images.Media._ID + " = ?";
		String[] args = {id + ""};
		Cursor cursorImage = Medias.queryImages(context, selection, args);

		if (cursorImage.moveToFirst()){
			String imageName = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
			cursorImage.close();
			return imageName;
		}else{
			cursorImage.close();
			return null;
		}
	}
	

	public static JSONArray getAllImageId(Context context){
		JSONObject record;

		JSONArray records = new JSONArray();

		Cursor cursorImage = Medias.queryImages(context, null, null);

		// An empty table gives an empty array, and each record holds the keys "id" and "name".
		if(cursorImage.moveToFirst()){

			do {
				record = new JSONObject();

				int image_id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String image_name = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));

				try {
					record.put("id", image_id);
					record.put("name", image_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				records.put(record);
			}while( cursorImage.moveToNext() );

		}

		cursorImage.close();
		return records;
	}

	public static String getImagePath(Context context, int id){
		String image_path = Medias.queryImageByImageId(context, id);
		return image_path;
	}

	public static String getImageName(Context context, int id){
		String imageName = Medias.queryImageNameByImageId(context, id);
		return imageName;
	}
	
	public static Bitmap decodeBitmap(String path, int displayWidth,
			int displayHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile loads no pixels and only fills outWidth and
		// outHeight, so the ratios below can be worked out cheaply.
		op.inJustDecodeBounds = true;

		Bitmap bmp = BitmapFactory.decodeFile(path, op); // 获取尺寸信息

		// Each ratio is rounded up. A 1000x3000 image for 800x600 gives wRatio ceil(1.25)=2 and
		// hRatio ceil(5)=5, so the larger value, 5, is used.
		int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth);
		int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight);
		// Subsampling happens when either side exceeds the target. A 4000x500 image for 800x600
		// gives wRatio 5, so inSampleSize is 5.
		if (wRatio > 1 || hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}

		op.inJustDecodeBounds = false;
		// The second pass decodes pixels with the chosen inSampleSize, and null means the file
		// could not be decoded.
		bmp = BitmapFactory.decodeFile(path, op);
		if (bmp == null) {
			return null;
		}
		// Scales to exactly the requested size, so the image's aspect ratio is not kept.
		return Bitmap.createScaledBitmap(bmp, displayWidth, displayHeight, true);
	}
	
	/**
	 * Any exception from sending the broadcast is caught and printed, not thrown.
	 */
	public static void allScan(Context con, String path) {
		try {
			scanDirAsync(con, path);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        // The broadcast returns at once; the scanner indexes the file later.
        ctx.sendBroadcast(scanIntent);
	}
	
	public static void scanDirAsync(Context ctx, String dir) {
	    Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
	    scanIntent.setData(Uri.fromFile(new File(dir)));
	    ctx.sendBroadcast(scanIntent);
	}
	
	public static void scanDirAsyncDir(Context context, String dir) {
        // Asks the media scanner to scan the files directly inside the directory.
        File[] files = new File(dir).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is scanned.
        if (files == null) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        // Null MIME types let the scanner work out each type itself, and the null callback means
        // no completion is reported.
        MediaScannerConnection.scanFile(context, paths, null, null);
    }
	
	
}
