/*
 * Path arithmetic and file moves behind the recycle bin. A recycled item lives at <recycle
 * dir>/<time>/<original parent>/recyclebin_content_by_fe/<name>, with one recycle dir under the
 * external root and one under the internal root. getRecyclePrefix builds that path, while
 * relativeRecyclePath and getOriginalDir take it apart again. File operations go through
 * SafFileOps or java.io.File depending on API level and whether a path is under the SAF root.
 * migrateOldRecycle uses a database table to recover each old item's name and location.
 */
package obbetra.filexpert.model.implement.b.local;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.FileUtils2;
import obbetra.filexpert.util2.SafFileOps;
import obbetra.filexpert.util2.StorageUtils;

public class RecycleBinUtils {
    public static String getRecycleDirName() {
        return "recyclebin_content_by_fe";
    }

    /**
     * Relative form of getRecyclePrefix without the recycle dir: ("123", "/a/b") gives
     * 123/a/b/recyclebin_content_by_fe, so parentDir is expected to start with a separator.
     */
    public static String getRecycleDirPrefix(String restoreTime, String parentDir) {
        String filepath = restoreTime + parentDir + File.separator + getRecycleDirName();
        return filepath;
    }

    /**
     * Null when no external root is known, so callers must check; unlike the internal dir, this
     * folder is not created here.
     */
    public static String getExternalRecycleDir() {
        String externalRoot = FileUtils2.getExternalRoot();
        if(TextUtils.isEmpty(externalRoot)) {
            return null;
        }
        return externalRoot + "/Recycle";
    }

    /**
     * Fixed path that LocalFile treats as the merged recycle bin rather than reading it from disk.
     */
    public static String getRecyclePath() {
        return "/Recycle";
    }

    // moves the files of the old V7 recycle bin into the current recycle layout
    public static void migrateOldRecycle(final SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            // Observable.just(0) only carries a trigger value; observeOn moves the disk and
            // database work onto a new thread, and errors go to the second action rather than to
            // the caller.
            Observable.just(0)
                    .observeOn(Schedulers.newThread())
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer arg0) {
                            File container = new File(FileUtils2.getLegacyRoot() , ".rcycleBin");
                            if(container.exists()) {
                                File[] files = container.listFiles();
                                if(files!=null&&files.length>0) {
                                    FileUtils2.logMessage("发现V7回收站文件","");
                                    String defaultFirstSlot = VolumeManager.getInstance().getPrimaryPath();
                                    // One timestamp for the whole run, so every migrated item
                                    // lands under the same time folder.
                                    long restoreTime = System.currentTimeMillis();
                                    for(File file : files) {
                                        File[] children = file.listFiles();
                                        if(children!=null&&children.length>0) {
                                            for (File child : children) {
                                                restoreFromRecycle(db,child,restoreTime,defaultFirstSlot);
                                            }
                                            // File.delete removes a directory only when it is
                                            // empty, so a folder keeps any child that was not
                                            // moved out.
                                            file.delete();
                                        } else {
                                            file.delete();
                                        }
                                    }
                                    container.delete();
                                } else {
                                    container.delete();
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Looks up the moved file by its stored name in the recycle table. The first matching row
     * supplies the original title and oldPath, and the item is renamed into the time folder built
     * for oldPath. A file with no row is deleted.
     */
    private static void restoreFromRecycle(SQLiteDatabase db,File child,long restoreTime,String defaultFirstSlot) {
        if(child!=null&&child.exists()) {
            String table = "recycle";
            String selection = "newTitle=?";
            String[] selectionArgs = {child.getName()};
            String orderBy = null;
            Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy);
            if (cursor != null) {
                if(cursor.getCount()>0) {
                    cursor.moveToFirst();
                    String child_name = cursor.getString(cursor.getColumnIndex("title"));
                    String old_path = cursor.getString(cursor.getColumnIndex("oldPath"));
                    cursor.close();
                    String restorePath = resolveRecycleDir(old_path,restoreTime,defaultFirstSlot);
                    boolean renameResult = child.renameTo(new File(restorePath,child_name));
                    FileUtils2.logMessage("original=",old_path+""+renameResult);
                } else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Maps a recycled item back to its original path, measuring paths under the SAF root against
     * the internal dir and others against the external one. Example with dir /r/Recycle:
     * /r/Recycle/123/a/b/recyclebin_content_by_fe/x.txt loses the dir, the substring from the
     * first slash drops 123, and removing the content folder name leaves /a/b/x.txt.
     */
    public static String relativeRecyclePath(String absPath) {
        String recycleDir = null;
        boolean isLegal = SafFileOps.isInSafRoot(absPath);
        if(isLegal) {
            recycleDir = getInternalRecycleDir();
        } else {
            recycleDir = getExternalRecycleDir();
        }
        String replacement = absPath.replace((recycleDir + "/"), "");
        // A slash must remain after the recycle dir is removed; otherwise indexOf returns -1 and
        // substring throws.
        String temp = replacement.substring(replacement.indexOf("/"));
        return temp.replace(getRecycleDirName() + "/","");
    }

    // strips the recycle root and the time folder, leaving the original parent directory
    public static String getOriginalDir(String recyclePath, boolean isExternal) {
        String relative = recyclePath.replace((isExternal ? getExternalRecycleDir() : getInternalRecycleDir()) + "/", "");
        // Example: /r/Recycle/123/a/b/recyclebin_content_by_fe gives /a/b/, keeping the trailing
        // separator because the end index is where the content folder name starts.
        return relative.substring(relative.indexOf("/"), relative.lastIndexOf(getRecycleDirName()));
    }

    /**
     * Everything before the last slash, so /a/b/x.txt gives /a/b; a path with no slash makes
     * substring throw.
     */
    public static String parentPath(String fileAbsPath) {
        return fileAbsPath.substring(0, fileAbsPath.lastIndexOf("/"));
    }

    /**
     * Chooses the external recycle dir when the path contains the primary volume path and the
     * internal one otherwise, creates the time folder chain and returns the content folder path.
     * The external branch uses mkdirs, while the internal branch creates each level through
     * ensureDirChain.
     */
    public static String resolveRecycleDir(String fileAbsPath, long currentTime,String defaultFirstSlot) {
        String parent = parentPath(fileAbsPath);
        String restorePath;
        if (fileAbsPath.contains(defaultFirstSlot)) {
            restorePath = getRecyclePrefix(getExternalRecycleDir(), "" + currentTime, parent);
            new File(restorePath).mkdirs();
        } else {
            String internalRecycle = getInternalRecycleDir();
            String path = getRecycleDirPrefix("" + currentTime, parent);
            ensureDirChain(internalRecycle,path);
            restorePath = getRecyclePrefix(internalRecycle, "" + currentTime, parent);
        }
        return restorePath;
    }

    /**
     * Creates one level per call and recurses on the rest, so each parent exists before its child;
     * for example, prefix /r with complete 123/a makes /r/123 and then /r/123/a. A leading slash
     * is dropped first, existing levels are left alone, and SafFileOps does the creating on API 21
     * and above.
     */
    public static void ensureDirChain(String prefix,String complete) {
        if (!TextUtils.isEmpty(complete)) {
            if (complete.startsWith("/")) {
                complete = complete.substring(1);
            }

            String path = complete;
            if (complete.contains("/")) {
                int nameStartIndex = complete.indexOf("/");
                path = complete.substring(0, nameStartIndex);
            }
            File file = new File(prefix, path);
            if(!file.exists()) {
                if (AppInfoUtils.isApi21OrAbove()) {
                    SafFileOps.createDocumentDirectory(new File(prefix,path));
                }  else {
                    file.mkdir();
                }
            }

            prefix += File.separator + path;
            boolean isEnding = complete.equals(path);
            if (!isEnding) {
                int nameLen = path.length() + 1;
                String remain = complete.substring(nameLen);
                if (!TextUtils.isEmpty(remain)) {
                    ensureDirChain(prefix,remain);
                }
            }
        }
    }

    /**
     * Builds internalRoot/Recycle and creates it if missing, so every caller, including queries
     * such as isRecyclePath, may create the folder as a side effect; returns null when no internal
     * root is known.
     */
    public static String getInternalRecycleDir() {
        String internalRoot = FileUtils2.getInternalRoot();
        if(TextUtils.isEmpty(internalRoot)) {
            return null;
        }
        String recycleDir = internalRoot + File.separator + getRecyclePath().substring(1);
        File file = new File(recycleDir);
        if(!file.exists()) {
            if (AppInfoUtils.isApi21OrAbove()&&SafFileOps.isInSafRoot(recycleDir)) {
                SafFileOps.createDocumentDirectory(new File(recycleDir));
            }  else {
                file.mkdir();
            }
        }
        return recycleDir;
    }

    /**
     * Absolute content folder for one recycle time: (/r/Recycle, 123, /a/b) gives
     * /r/Recycle/123/a/b/recyclebin_content_by_fe.
     */
    public static String getRecyclePrefix(String recycleDir, String restoreTime, String parentDir) {
        return recycleDir + File.separator + restoreTime + parentDir + File.separator + getRecycleDirName();
    }

    /**
     * An empty .nomedia file tells Android's media scanner to skip the folder.
     */
    private static void addNoMediaMarker(String dir) {
        File nomedia = new File(dir , ".nomedia");
        SafFileOps.createPath(nomedia.getPath(),false);
    }

    /**
     * Creates a .FileExpert folder with a .nomedia marker on primary storage and, when
     * VolumeManager reports an external path, on that volume too; any exception is printed and
     * swallowed, so callers never see a failure.
     */
    public static void initRecycleDirs() {
        try {
            String to_be_create = Environment.getExternalStorageDirectory().getPath() + File.separator + ".FileExpert";
            SafFileOps.createPath(to_be_create,true);
            addNoMediaMarker(to_be_create);

            String external_path = VolumeManager.getInstance().getExternalPath();
            if(external_path!=null) {
                to_be_create = external_path + File.separator + ".FileExpert";
                SafFileOps.createPath(to_be_create,true);
                addNoMediaMarker(to_be_create);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * StorageUtils.computeDirectorySize fills files with the entries under file, which are then
     * deleted from last to first. The SAF route is chosen once for the whole tree from the root's
     * path. Queue and list are cleared at the end so the caller can reuse them.
     */
    public static void deleteRecursively(File file, ConcurrentLinkedQueue queue,List files) {
        boolean isInternal = SafFileOps.isInSafRoot(file.getPath());
        StorageUtils.computeDirectorySize(file,queue,files);
        for(int i=files.size()-1;i>=0;i--) {
            File item = (File) files.get(i);
            if (isInternal) {
                SafFileOps.deleteDocument(item.getPath());
            } else {
                item.delete();
            }
        }
        queue.clear();
        files.clear();
    }

    /**
     * Copies file to the parent of dstFolder plus its own name, and deletes the source only after
     * a copy that threw no IOException. When the target already exists or createPathStatus returns
     * 2, nothing is copied or deleted and false is returned.
     */
    public static boolean moveFileInto(File file,String dstFolder) {
        boolean success = true;
        File newFile = new File(FileUtils.getParentDir(dstFolder) + file.getName());
        boolean askSuccess = false;
        if(!newFile.exists()) {
            int status_code = SafFileOps.createPathStatus(newFile.getPath(),false);
            if(status_code!=2) {
                askSuccess = true;
            }
        }

        if(askSuccess) {
            try {
                FileUtils.copyStream(SafFileOps.openSafInputStream(file.getPath())
                        ,SafFileOps.openSafOutputStream(newFile.getPath()),30720,null);
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = askSuccess;
        }

        if(success) {
            SafFileOps.deleteDocument(file.getPath());
        }
        return success;
    }

    /**
     * Same move as moveFileInto, taking the source path and name from a FileInfo instead of a
     * File.
     */
    public static boolean moveItemInto(FileInfo fileInfo,String dstFolder) {
        boolean success = true;
        File newFile = new File(FileUtils.getParentDir(dstFolder) + fileInfo.getName());
        boolean askSuccess = false;
        if(!newFile.exists()) {
            int status_code = SafFileOps.createPathStatus(newFile.getPath(),false);
            if(status_code!=2) {
                askSuccess = true;
            }
        }

        if(askSuccess) {
            try {
                FileUtils.copyStream(SafFileOps.openSafInputStream(fileInfo.getPath3())
                        ,SafFileOps.openSafOutputStream(newFile.getPath()),30720,null);
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            success = askSuccess;
        }

        if(success) {
            SafFileOps.deleteDocument(fileInfo.getPath3());
        }
        return success;
    }

    /**
     * True only for an exact match with one of the two recycle roots; a subfolder such as a time
     * folder returns false.
     */
    public static boolean isRecyclePath(String dstFolder) {
        if(TextUtils.isEmpty(dstFolder)) {
            return false;
        }
        String recycleInternal = RecycleBinUtils.getExternalRecycleDir();
        String recycleExternal = RecycleBinUtils.getInternalRecycleDir();
        boolean isRecycle = false;
        if((!TextUtils.isEmpty(recycleInternal)&&dstFolder.equals(recycleInternal))||
                (!TextUtils.isEmpty(recycleExternal)&&dstFolder.equals(recycleExternal))) {
            isRecycle = true;
        }
        return isRecycle;
    }
}
