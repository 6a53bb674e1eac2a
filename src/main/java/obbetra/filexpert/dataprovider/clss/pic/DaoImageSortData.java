/*
 * Stores per-album visit statistics in the imagesortdata SQLite table: a count and a last-visit
 * time, keyed by bucket name. The constructor opens a writable database from the inherited helper,
 * and every query and write goes through that one handle. getAllVO and getImageSortData turn rows
 * back into ImageSortDataBin values, while updateOrAddCount either increments an existing row or
 * inserts a new one through add.
 */
package obbetra.filexpert.dataprovider.clss.pic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import obbetra.filexpert.dataprovider.base.DAOBase;

public class DaoImageSortData extends DAOBase
{
    public String tabName = "imagesortdata";
    public SQLiteDatabase db = null;

    public DaoImageSortData(Context context){
    	super(context);
    	db = myHelper.getWritableDatabase();
    }

    /**
     * Reads every row into a map keyed by bucket name. Columns are read by position (1 name, 2
     * count, 3 time), so this depends on the table's column order. If two rows share a name, the
     * later row wins.
     */
    public Map<String, ImageSortDataBin> getAllVO(){
        Map<String, ImageSortDataBin> out = new HashMap<String, ImageSortDataBin>();
        Cursor cursor = db.query(tabName, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
        	String bucket_name = cursor.getString(1);
        	int counts = cursor.getInt(2);
        	// column 3 holds the time in milliseconds as a long
        	Date lastTime = new Date(cursor.getLong(3));
        	out.put(bucket_name, new ImageSortDataBin(counts,lastTime));
        }
        cursor.close();
        return out;
    }

    public ImageSortDataBin getImageSortData(String name)
    {
    	ImageSortDataBin out = null;
    	// select * from tabName where bucket_name = name
        Cursor cursor = db.query(tabName, null, "bucket_name=?", new String[]{name}, null, null, null);
        // Returns null when no row matches; when several rows match, only the first is used.
        if (cursor.getCount() > 0)
        {
            if (cursor.moveToFirst())
            {
                String bucket_name = cursor.getString(1);
                int counts = cursor.getInt(2);
                Date lastTime = new Date(cursor.getLong(3));

                out = new ImageSortDataBin(counts,lastTime);
            }
        }
        cursor.close();
        return out;
    }


    private void add(String bucket_name, int count, Date time)
    {
        ContentValues values = new ContentValues();
        values.put("bucket_name", bucket_name);
        values.put("counts", count);
        // The time is stored as epoch milliseconds in the data column, which the readers turn back
        // into a Date.
        values.put("data", time.getTime());
        //insert to tabName
        db.insert(tabName, null, values);
    }

    /**
     * For an existing row, the count becomes the stored value plus one (3 becomes 4) and oldcount
     * is ignored. Otherwise a new row is inserted with oldcount as its starting count. In both
     * cases the given time replaces the stored one.
     */
    public void updateOrAddCount(String bucketName, Date time, int oldcount)
    {
        int counts = 0;
        // select * from tabName where bucket_name = bucketName
        Cursor cursor = db.query(tabName, null, "bucket_name=?", new String[]{bucketName}, null, null, null);

        if (cursor.getCount() > 0 && cursor.moveToFirst())
        {
            counts = cursor.getInt(2) + 1;

            ContentValues cv = new ContentValues();
            cv.put("counts", counts);
            cv.put("data", time.getTime());

            String where = "bucket_name=?";
            db.update(tabName, cv, where, new String[]{bucketName});
        }
        else {
            add(bucketName, oldcount, time);
        }
        cursor.close();
    }
}
