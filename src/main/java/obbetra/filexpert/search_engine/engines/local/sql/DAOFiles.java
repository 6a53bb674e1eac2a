/*
 * Keeps one row per indexed directory in the in-memory table, pairing the directory path with all
 * of its child names joined without separators, and answers searches from that table. Rows are
 * written in bulk by insert, refreshed one directory at a time by the two update methods, and
 * wiped by deleteFiles. Both queries use the table only to pick candidate directories, then list
 * each candidate on disk and test the real child names, so results follow the file system at query
 * time. All methods share one static database handle, opened when the class loads.
 */
package obbetra.filexpert.search_engine.engines.local.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obbetra.filexpert.FileLister;
import obbetra.filexpert.dataprovider.FeLogicFile;
import obbetra.filexpert.dataprovider.FeLogicFileFactory;
import obbetra.filexpert.util.FeUtil;

/**
 *         说明
 *         DAOFiles表示文件本身信息表，表中的内容与MemorySQLiteOpenHelper中的常量FILESTAB相关。
 *         该表中只有两个字段，分别是path和names，path表示路径值（即父目录的路径值），names表示该路径值下的所有文件名的拼接结果，文件名之间无任何连接符<br/>
 * 定义一些方法对DAOFiles表进行数据操作
 */
public class DAOFiles {

    /**
     * Table name, copied from the helper in the static block so every statement here targets the
     * same table.
     */
    private static String filesTab      = "";
    private static SQLiteDatabase dataBase = null;

    static {
        // Runs once on class load; the handle comes from the shared helper singleton, so this
        // class works on the same in-memory database as any other user of that helper.
        filesTab = MemorySQLiteOpenHelper.FILESTAB;
        if(dataBase == null)
            dataBase = MemorySQLiteOpenHelper.getInstance(FileLister.getInstance()).getWritableDatabase();
    }

    /** 释放数据库占用的空间 */
    public static void releaseMemory(){
        // Static Android call that asks SQLite to free memory it can spare; it does not remove any
        // rows.
        SQLiteDatabase.releaseMemory();
    }

    /** 删除表信息 */
    public static void deleteFiles() {
        // Removes every row but keeps the table and its index, ready for a fresh indexing pass.
        String sql = "delete  from " + filesTab +" ;";

        dataBase.execSQL(sql);
    }

    /** 执行sql语句 */
    private static Cursor rawQuery(String sql){
        Cursor cursor = dataBase.rawQuery(sql, null);
        return cursor;
    }

    /** 转义SQL字符串中的单引号 */
    private static String escapeQuotes(String value){
        // Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. it's
        // becomes it''s; null passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /** 将文件信息的值对象插入到表里 */
    public static synchronized void insert(HashMap<String, String> files) {
        // All rows go in one transaction; marking it successful before endTransaction is what
        // commits them, otherwise they are rolled back.
        dataBase.beginTransaction();

        // Each key is a directory path and each value its concatenated child names; rows are added
        // without checking for an existing row with the same path.
        for (Map.Entry<String, String> entry : files.entrySet()) {
            ContentValues values = new ContentValues();
            values.put("path",  entry.getKey());
            values.put("names",  entry.getValue());

            dataBase.insert(filesTab, null, values);
        }
        dataBase.setTransactionSuccessful();
        dataBase.endTransaction();
    }

    /** 通过关键字查询符合条件的文件，文件名模糊匹配*/
    public static ArrayList<FeLogicFile> queryKeyWord(String keysWord, String destinationPath){
        ArrayList<FeLogicFile> out = new ArrayList<FeLogicFile>();
        StringBuffer stringBuffer = new StringBuffer();
        String key = FeUtil.checkSql(keysWord);

        // The trailing slash limits the LIKE filter to the directory itself and its descendants:
        // for /sdcard the prefix /sdcard/ matches /sdcard/DCIM but not /sdcard2.
        String prefix = destinationPath.endsWith("/") ? destinationPath : destinationPath + "/";
        // Names are stored without separators, so this LIKE can also hit text that spans two
        // neighbouring names; the per-file check below drops such hits.
        stringBuffer.append("select path from " + filesTab +" where names like '%"+key+"%' and (path = ? or path like ?) ;");
        Cursor cursor = dataBase.rawQuery(new String(stringBuffer), new String[]{destinationPath, prefix + "%"});
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File dir = new File(path)    ;

            // A directory may have been removed or replaced since indexing, so only existing
            // directories are listed; listFiles returns null when it cannot list.
            if(dir.exists() && !dir.isFile()){
                File[] files = dir.listFiles();

                if(files == null || files.length == 0){
                    continue;
                }

                for(int i = 0; i < files.length; i++){
                    // Case-sensitive substring test on the real name, using the same checked key
                    // that went into the SQL.
                    if(files[i].exists() && files[i].getName().contains(key)){
                        FeLogicFile feLogicFile = FeLogicFileFactory.getFeLogicFile(files[i].getPath());
                        out.add(feLogicFile);
                    }
                }
            }
        }
        cursor.close();
        return out;
    }

    /** 通过关键字查询符合条件的文件，后缀名精确匹配*/
    public static ArrayList<FeLogicFile> querySuffix(String[] keysWords){
        ArrayList<FeLogicFile> out = new ArrayList<FeLogicFile>();
        StringBuffer stringBuffer = new StringBuffer();

        List<String> keywordsList = Arrays.asList(keysWords);
        // Starting with where 0 lets every keyword add an or clause the same way; an empty array
        // therefore selects no rows. Each clause looks for a dot followed by the keyword anywhere
        // in the concatenated names.
        stringBuffer.append("select path from " + filesTab +" where 0 ");
        for(String keysWord : keysWords)
            stringBuffer.append(" or names like '%."+escapeQuotes(keysWord)+"%'");
        stringBuffer.append(";");
        
        Cursor cursor = rawQuery(new String(stringBuffer));
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File dir = new File(path)    ;

            if(dir.exists() && !dir.isFile()){
                File[] files = dir.listFiles();

                if(files == null || files.length == 0){
                    continue;
                }

                for(int i = 0; i < files.length; i++){
                    if(files[i].exists() && files[i].isFile()){
                        // The suffix is the text after the last dot, lowercased: photo.Final.JPG
                        // gives jpg. It must equal a keyword exactly, so keywords match only when
                        // given in lowercase; names without a dot are skipped.
                        int index = files[i].getName().lastIndexOf('.') ;
                        if(index != -1){
                            String suffix = files[i].getName().substring(index + 1).toLowerCase() ;
                            if(keywordsList.contains(suffix)){
                                FeLogicFile feLogicFile = FeLogicFileFactory.getFeLogicFile(files[i].getPath());
                                out.add(feLogicFile);
                            }
                        }
                    }
                }
            }
        }
        cursor.close();

        return out;
    }

    /**
     * Refreshes the row for oldParentPath from disk and then the row for newParentPath, each by
     * update-or-insert; if the old path no longer exists the method returns before the new path is
     * handled. A directory's row holds its child names, a plain file's row holds its own name.
     */
    public static void update(String oldParentPath, String newParentPath) {
        if (dataBase == null || !dataBase.isOpen())
            return;
        File oldFile = new File(oldParentPath);

        if(oldFile == null|| !oldFile.exists()){
            return ;
        }
        StringBuffer oldBuf = new StringBuffer();
        if(oldFile.isDirectory()){
            File[] oldChildFiles = oldFile.listFiles();
            if (oldChildFiles != null && oldChildFiles.length > 0) {
                for (File oldChild : oldChildFiles) {
                    oldBuf.append(oldChild.getName());
                }
            }
        }else{
            oldBuf.append(oldFile.getName());
        }

        ContentValues oldValues = new ContentValues();
        oldValues.put("path", oldParentPath);
        oldValues.put("names", new String(oldBuf));
        // update returns the number of rows changed; zero means this path has no row yet, so one
        // is inserted.
        int oldResult = dataBase.update(filesTab, oldValues, "path=?", new String[] { oldParentPath });
        if(oldResult<=0){
            dataBase.insert(filesTab, null, oldValues);
        }


        File newFile = new File(newParentPath);

        if(newFile == null|| !newFile.exists()){
            return ;
        }
        StringBuffer newBuf = new StringBuffer();
        if(newFile.isDirectory()){
            File[] newChildFiles = newFile.listFiles();
            if (newChildFiles != null && newChildFiles.length > 0) {
                for (File newChild : newChildFiles) {
                    newBuf.append(newChild.getName());
                }
            }
        }else{
            newBuf.append(newFile.getName());
        }

        ContentValues newValues = new ContentValues();
        newValues.put("path", newParentPath);
        newValues.put("names", new String(newBuf));
        int newResult = dataBase.update(filesTab, newValues, "path=?", new String[] { newParentPath });
        if(newResult<=0){
            dataBase.insert(filesTab, null, newValues);
        }
    }

    /**
     * Rebuilds the row for one directory from its current children, updating it or inserting it
     * when absent. A missing path, a plain file or an empty directory returns early and leaves any
     * existing row unchanged.
     */
    public static void update(String fileParentPath) {
        if (dataBase == null || !dataBase.isOpen())
            return;
        File file = new File(fileParentPath);

        if(file == null || !file.exists())
            return ;

        File[] childFiles = file.listFiles();

        if(childFiles == null || childFiles.length == 0){
            return ;
        }

        StringBuffer buf = new StringBuffer();

        for (File child : childFiles) {
            buf.append(child.getName());
        }

        ContentValues values = new ContentValues();
        values.put("path", fileParentPath);
        values.put("names", new String(buf));

        int result = dataBase.update(filesTab, values, "path=?", new String[] { fileParentPath });
        if(result<=0){
            dataBase.insert(filesTab, null, values);
        }
    }
}
