/*
 * Supplies the single SQLite helper whose database has no file name, so the files table lives in
 * memory and is lost when that database closes. onCreate builds the table and an index on names
 * the first time a database is opened. getInstance creates the helper lazily, while initMermory
 * always replaces it.
 */
package obbetra.filexpert.search_engine.engines.local.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 
 * 说明
 * MemorySQLiteOpenHelper为SQLEngine 建立一个内存数据库。在该类中定义了文件信息表名FILESTAB和一些内存数据库的创建语句
 */
public class MemorySQLiteOpenHelper extends SQLiteOpenHelper {

    private static MemorySQLiteOpenHelper instance = null ;
    private static int version = 1;

    /** 文件信息表名 */
    public static String FILESTAB = "files" ;

    /** 文件信息表创建语句 */
    private static final String CREATE_TABLE_FILE = "CREATE TABLE "+FILESTAB+"(_id INTEGER PRIMARY KEY AUTOINCREMENT,  path text ,names text);";

    /** 文件信息表索引创建语句 */
    private static final String CREATE_INDEX_TABLE_FILENAMES_NAMES = "CREATE INDEX INDEX_FILE_NAMES ON "+FILESTAB+"(names);";

    /**
     * Always builds a new helper and drops the reference to the previous one.
     */
    public static void initMermory(Context con){
        instance = new MemorySQLiteOpenHelper(con);
    }
    public static MemorySQLiteOpenHelper getInstance(Context con){
        if(instance == null)
            instance = new MemorySQLiteOpenHelper(con);

        return instance ;
    }

    private MemorySQLiteOpenHelper(Context context) {
        // A null name makes SQLiteOpenHelper open an in-memory database; no cursor factory is
        // given.
        super(context, null, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_FILE);
        db.execSQL(CREATE_INDEX_TABLE_FILENAMES_NAMES);
    }

    /**
     * Nothing is stored on disk and the version stays 1, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
