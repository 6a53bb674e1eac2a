/*
 * Static helpers read external-storage image rows from the MediaStore, decode image files at a
 * reduced size and ask the media scanner to rescan storage. Each id lookup and the full listing go
 * through queryImages, which fixes the columns (_ID, DATA, DISPLAY_NAME) and the ascending-id
 * order. Each method that opens a cursor closes it before returning. No state is shared, so the
 * methods can be called in any order.
 */
package obbetra.filexpert.DataSourceProvider.providers.Classification.Pictures;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Medias {
    
    /**
     * query image information
     * @param context
     * @param selection
     * @param selectionArgs
     * @return Cursor
     */
    public static Cursor queryImages(Context context, String selection,
            String[] selectionArgs) {
        // Only these three columns are fetched, so callers can read no other column from the
        // returned cursor.
        String[] columns = { Media._ID, Media.DATA, Media.DISPLAY_NAME };
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, selection,
                selectionArgs, Media._ID + " ASC");// sort by image id
    }

    /**
     * query image path
     * @param context
     * @param id
     * @return
     */
    public static String queryImageByImageId(Context context , int id) {
        
        String selection = Media._ID +" = ?";
        // Selection arguments must be strings, so the int id is turned into its decimal text to
        // bind to the "?" placeholder.
        String[] selectionArgs = {""+id+""};
        Cursor cursor = queryImages(context, selection, selectionArgs);
        // moveToFirst is false when no image has this id; the cursor is still closed and null is
        // returned.
        if (cursor.moveToFirst()) {
            int data = cursor.getColumnIndexOrThrow(Media.DATA);
            String imagePath = cursor.getString(data);
            cursor.close();
            return imagePath;
        }
        cursor.close();
        return null;
    }
    
    
    /**
     * query image name
     * @param context
     * @param id
     * @return
     */
    public static String queryImageNameByImageId(Context context , int id) {
          
        String selection = Media._ID +" = ?";
        String[] selectionArgs = {""+id+""};
        Cursor cursor = queryImages(context, selection, selectionArgs);
        if (cursor.moveToFirst()) {
            // Same lookup as queryImageByImageId, but it reads the display name instead of the
            // file path.
            int data = cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME);
            String imageName = cursor.getString(data);
            cursor.close();
            return imageName;
        }
        cursor.close();
        return null;
    }
    
    
    /**
     * query all image id & name
     * @param context
     * @return JSONArray
     */
    public static JSONArray getAllImageId( Context context){
        
        JSONObject jObjects;
        JSONArray jArrays = new JSONArray();
        
        // A null selection returns every image, ordered by id as queryImages sets, so the array
        // comes out in ascending id order.
        Cursor cursorImage = queryImages(context, null, null);
        if (cursorImage.moveToFirst()) {
            do {
                jObjects = new JSONObject();
                int image_id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(Media._ID));
                String image_name = cursorImage.getString(cursorImage.getColumnIndexOrThrow(Media.DISPLAY_NAME));
                // A JSONException is only printed; the object is still appended, and it may lack
                // the id or name.
                try {
                    jObjects.put("id", image_id);
                    jObjects.put("name", image_name);                     
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jArrays.put(jObjects);
            } while (cursorImage.moveToNext());
        }
        cursorImage.close();
        return jArrays;
    }
    
    
    /*
     * get image path
     * @param context
     * @return
     */
    public static String getImagePath(Context context,int id){
        
       String image_path = queryImageByImageId(context,id);
       return image_path;
    }
    
    
    /**
     * get image name
     * @param context
     * @param id
     * @return
     */
    public static String getImageName(Context context,int id){
        
        String imageName = queryImageNameByImageId(context,id);
        return imageName;
    }
    
    
    /**
     * 获取合适的显示图片，带压缩功能
     * @param path
     * @param displayWidth
     * @param displayHeight
     * @return 
     * 
     * Bitmap
     */
    public static Bitmap decodeBitmap(String path, int displayWidth, int displayHeight) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        
        // With inJustDecodeBounds set, this first decode reads only outWidth and outHeight and
        // allocates no pixels, so the bitmap it returns is not used.
        op.inJustDecodeBounds = true;
        
        Bitmap bitmap = BitmapFactory.decodeFile(path, op);
        // Each ratio is the source side over the target side, rounded up; for a 1000x3000 image
        // into 500x500, wRatio is 2 and hRatio is 6.
        int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth);
        int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight);

        /*
         * 如果超出指定大小，则缩小相应的比例
         */
        if (wRatio > 1 || hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        // The flag is cleared so the second decode loads real pixels at the chosen sample size.
        op.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(path, op);
        if (bitmap == null) {
            return null;
        }
        // The decoded bitmap is stretched to exactly displayWidth x displayHeight, so the image's
        // aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, displayWidth, displayHeight, true);
    
    }
    
    
    /** 
     * use broadcast to refresh the media provider 
     * 
     */ 

    public static void allScan(Context context){

    // Asks the media scanner to rescan the external storage root.
    MediaScannerConnection.scanFile(context,
        new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);}

}
