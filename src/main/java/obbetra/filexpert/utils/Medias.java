/*
 * Looks up images in the device's MediaStore and decodes image files into bitmaps. The query
 * helpers return cursors over external images or their thumbnails; the lookups by id build an "=?"
 * selection from an int id, read one column from the first row, close the cursor and return null
 * when no row matches. getAllImageId gathers every image's id and display name into a JSON array.
 * The decode methods read only the bounds first, then decode the pixels with a sample size derived
 * from a target size.
 */
package obbetra.filexpert.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medias {

    /**
     * Passing null for selection and arguments returns every external image; rows come sorted by
     * _ID ascending.
     */
    public static Cursor queryImages(Context context, String selection, String[] selectionArgs) {
        String[] columns = {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME
        };
        return context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.Media._ID + " ASC");
    }

    public static Cursor queryThumbnails(Context context, String selection, String[] selectionArgs) {
        String[] columns = {
            MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID
        };
        // Rows are ordered by the image id the thumbnail belongs to.
        return context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs, MediaStore.Images.Thumbnails.IMAGE_ID);
    }

    public static String queryThumPathByImageId(Context context, int imageId) {
        String selection = MediaStore.Images.Thumbnails.IMAGE_ID + "=?";
        String[] selectionArgs = { imageId + "" };

        Cursor cursor = queryThumbnails(context, selection, selectionArgs);

        String thumPath = null;
        // The cursor is closed on both branches, so an id with no thumbnail just yields null.
        if (cursor.moveToFirst()) {
            thumPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
            cursor.close();
        } else {
            cursor.close();
        }

        return thumPath;
    }

    public static String queryImageByImageId(Context context, int imageId) {
        String selection = MediaStore.Images.Media._ID + " = ?";
        String[] selectionArgs = { imageId + "" };
        Cursor cursor = queryImages(context, selection, selectionArgs);

        String imagePath = null;
        if (cursor.moveToFirst()) {
            imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            cursor.close();
        } else {
            cursor.close();
        }

        return imagePath;
    }

    public static String queryImageNameByImageId(Context context, int imageId) {
        String selection = MediaStore.Images.Media._ID + " = ?";
        String[] selectionArgs = { imageId + "" };
        Cursor cursor = queryImages(context, selection, selectionArgs);

        String imageName = null;
        if (cursor.moveToFirst()) {
            imageName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            cursor.close();
        } else {
            cursor.close();
        }

        return imageName;
    }

    public static JSONArray getAllImageId(Context context) {

        JSONArray records = new JSONArray();

        context.getContentResolver();

        /*加载大图*/
        Cursor cursorImage = queryImages(context, null, null);

        if (cursorImage.moveToFirst()) {
            do {
                JSONObject record = new JSONObject();
                int image_id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String image_name = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                // A failed put only prints the stack trace; the record is still appended, possibly
                // missing a field.
                try {
                    record.put("id", image_id);
                    record.put("name", image_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                records.put(record);
            } while (cursorImage.moveToNext());
        }
        cursorImage.close();
        return records;
    }

    /**
     * 根据图片ID获取图片的路径
     * @param context
     * @param id 图片ID
     * @return 图片路径
     */
    public static String getImagePath(Context context, int id) {
        String image_path = queryImageByImageId(context, id);
        return image_path;
    }

    public static String getImageName(Context context, int id) {
        String imageName = queryImageNameByImageId(context, id);
        return imageName;
    }

    /**
     * 按照屏幕尺寸解析图片。
     */
    public static Bitmap decodeBitmap(String path, int displayWidth, int displayHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, op);
        // For a 4000x2000 image on a 1000x1000 display wRatio is 4 and hRatio is 2; ceil rounds
        // partial ratios up, so a 1500-wide image gives 2, not 1.
        int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth);
        int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight);

        // Samples when either ratio exceeds 1, using the larger; with 4 and 2 above,
        // inSampleSize is 4.
        if (wRatio > 1 || hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }

        // The second pass decodes the pixels; the decoder rounds inSampleSize down to a power of
        // two, and the result is then stretched to exactly displayWidth by displayHeight, ignoring
        // the aspect ratio, or null is returned if decoding failed.
        op.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, op);
        return bmp == null ? null : Bitmap.createScaledBitmap(bmp, displayWidth, displayHeight, true);
    }

    /**
     * 根据图片合理大小解析图片。
     */
    public static Bitmap decodeBitmap(String path, int maxImageSize) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);

        int scale = 1;
        if (op.outWidth > maxImageSize || op.outHeight > maxImageSize) {
            // Rounds the base-two log of the size ratio to pick a power of two: a 3000-pixel
            // longest side with maxImageSize 1000 gives log(1/3)/log(0.5) of about 1.585, rounded
            // to 2, so scale is 4 and the decoded side is 750.
            scale = (int) Math.pow(2.0, (int) Math.round(Math.log(maxImageSize / (double) Math.max(op.outWidth, op.outHeight)) / Math.log(0.5)));
        }

        op.inJustDecodeBounds = false;
        op.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, op);
    }

    /**
     * 根据图片的路径加载图片
     */
    public static Bitmap createBitmap(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Decodes at full size with no sampling, so large images use their whole pixel count in
        // memory; returns null if the file cannot be decoded.
        op.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, op);
        return bmp;
    }
}
