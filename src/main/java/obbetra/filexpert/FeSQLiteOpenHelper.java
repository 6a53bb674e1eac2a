/*
 * Opens the app's SQLite database at schema version 7 and builds its tables: bookmarks, messages,
 * download tasks and their per-thread progress, recycle bin, tags and tagged files, and cached
 * image, music and video sort data. Upgrades replay one step per old version, so a database
 * several versions behind receives each step in turn. Downgrades rebuild the schema from scratch.
 * Every create statement uses "if not exists", so running onCreate or a later step against a table
 * that already exists leaves it untouched.
 */
package obbetra.filexpert;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FeSQLiteOpenHelper extends SQLiteOpenHelper{

	private static final String DB_NAME = "FileExpert.db";
	/**
	 * Raising this makes the platform call onUpgrade with the stored version, so each new version
	 * needs a matching case in upgrade1by1.
	 */
	private static final int DB_VERSION = 7;

    Context context;

	public FeSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION); 
		this.context = context;
	}

	// message, tag, download taskService related tables

	private final static String CREATE_TABLE_FAV  = "create table if not exists bookmark(id integer primary key,tag varchar,type integer,name varchar,path varchar)";
	private final static String CREATE_TABLE_MSG = "CREATE TABLE if not exists messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, read INTEGER, recv_time INTEGER, title TEXT, content TEXT, from_sender TEXT, icon_url TEXT, link_url TEXT, icon_path TEXT, fe_open INTEGER);"; 
	private final static String CREATE_TABLE_DOWNLOAD_MAIN = "CREATE TABLE if not exists download_main(id TEXT PRIMARY KEY, reasourceUrl TEXT, saveAsPath TEXT, fileName TEXT, totalSize TEXT, finishSize TEXT, downloadedTime TEXT, curState INTEGER,isFinished INTEGER,file_Md5 VARCHAR,threadNum INTEGER);";
	private final static String CREATE_TABLE_DOWNLOAD_THREAD = "CREATE TABLE if not exists download_thread(id INTEGER PRIMARY KEY AUTOINCREMENT, id_flag TEXT, start_tag TEXT, end_tag TEXT, finished_bytes TEXT);";
	private final static String CREATE_TABLE_RECYCLEBIN = "CREATE TABLE if not exists recycle_bin (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, filePath TEXT, fileName TEXT, fileType INTEGER, deleteTime INTEGER, recycleBinPath TEXT);";

	//tag的表//存放文件tag,以及tag的一些信息//
	private final static String CREATE_TABLE_TAG = "create table if not exists tag(_id integer primary key AUTOINCREMENT,name varchar(40),create_time integer, color_id integer)";
	private final static String CREATE_TABLE_TAG_FILES = "create table if not exists tag_file(_id integer primary key AUTOINCREMENT,name TEXT,type integer,add_time integer,tag_id integer,path TEXT)";
    //缩略图分类信息缓存
    private final static String CREATE_TABLE_IMAGE_SORT = "create table if not exists imagesortdata(id integer primary key,bucket_name TEXT,counts TEXT,data INTEGER)";
    private final static String CREATE_TABLE_MUSIC_SORT = "create table if not exists musicsortdata(id integer primary key,key TEXT,counts TEXT,data INTEGER,type INTEGER)";
    private final static String CREATE_TABLE_VIDEO_SORT = "create table if not exists videosortdata(id integer primary key,bucket_name TEXT,counts TEXT,data INTEGER)";
    /**
     * Unlike the creates, these drops have no "if exists", so they require both download tables to
     * exist whenever a step runs them.
     */
    private final static String DELETE_TABLE_DOWNLOAD_MAIN = "drop table download_main ;";
    private final static String DELETE_TABLE_DOWNLOAD_THREAD = "drop table download_thread ;";

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(CREATE_TABLE_FAV);
		db.execSQL(CREATE_TABLE_MSG);
		db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
		db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
		db.execSQL(CREATE_TABLE_RECYCLEBIN);
		db.execSQL(CREATE_TABLE_TAG);
		db.execSQL(CREATE_TABLE_TAG_FILES);
		db.execSQL(CREATE_TABLE_IMAGE_SORT);
        db.execSQL(CREATE_TABLE_MUSIC_SORT);
        db.execSQL(CREATE_TABLE_VIDEO_SORT);
	}

    /**
     * With newVersion 0 only the creates run; when oldVersion is above newVersion all user tables
     * are dropped and rebuilt; any other pair is handed to onUpgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //降级到0时直接建表,其他降级删除所有表后重新建表
        if (newVersion == 0)
            onCreate(db);
        else if (oldVersion > newVersion){
            // Table names are collected and the cursor closed before any drop runs, so
            // sqlite_master is not changed while it is being read; internal sqlite_ tables and
            // android_metadata are excluded.
            List<String> tables = new ArrayList<String>();
            Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
            try {
                while (c.moveToNext())
                    tables.add(c.getString(0));
            } finally {
                c.close();
            }
            // Each name is double-quoted with inner quotes doubled, e.g. a"b becomes "a""b", so
            // any stored name forms a valid identifier.
            for (String table : tables)
                db.execSQL("drop table if exists \"" + table.replace("\"", "\"\"") + "\"");
            // Recreates every table empty, so a downgrade loses all stored rows.
            onCreate(db);
        }else
            onUpgrade(db, oldVersion, newVersion);
    }

    @Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one step per version crossed, each keyed by the version it starts from; e.g. going
        // from 3 to 7 runs the steps for 3, 4, 5 and 6 in that order.
        for (int i = oldVersion; i < newVersion; i++){
            upgrade1by1(db, i);
        }
        
	}
    /**
     * Version values without a case, such as 0 or 7 and above, fall to default and change nothing.
     */
    private void upgrade1by1(SQLiteDatabase db, int oldVersion){
        switch (oldVersion){
            case 1:
                db.execSQL(CREATE_TABLE_MSG);
                break;
            case 2:
                db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
                break;
            case 3:
                // Steps 3 to 6 each drop and recreate both download tables, so a multi-version
                // upgrade discards saved download progress at every step; the repeated creates in
                // later steps are harmless because of "if not exists".
                db.execSQL(DELETE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(DELETE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_RECYCLEBIN);
                db.execSQL(CREATE_TABLE_TAG);
                db.execSQL(CREATE_TABLE_TAG_FILES);
                break;
            case 4:
                db.execSQL(DELETE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(DELETE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_RECYCLEBIN);
                db.execSQL(CREATE_TABLE_TAG);
                db.execSQL(CREATE_TABLE_TAG_FILES);
                db.execSQL(CREATE_TABLE_IMAGE_SORT);
                break;
            case 5:
                db.execSQL(DELETE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(DELETE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_RECYCLEBIN);
                db.execSQL(CREATE_TABLE_TAG);
                db.execSQL(CREATE_TABLE_TAG_FILES);
                db.execSQL(CREATE_TABLE_IMAGE_SORT);
                db.execSQL(CREATE_TABLE_MUSIC_SORT);
                break;
            case 6:
                db.execSQL(DELETE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(DELETE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_DOWNLOAD_MAIN);
                db.execSQL(CREATE_TABLE_DOWNLOAD_THREAD);
                db.execSQL(CREATE_TABLE_RECYCLEBIN);
                db.execSQL(CREATE_TABLE_TAG);
                db.execSQL(CREATE_TABLE_TAG_FILES);
                db.execSQL(CREATE_TABLE_IMAGE_SORT);
                db.execSQL(CREATE_TABLE_MUSIC_SORT);
                db.execSQL(CREATE_TABLE_VIDEO_SORT);
                break;
            default:
                break;
        }
    }

}
