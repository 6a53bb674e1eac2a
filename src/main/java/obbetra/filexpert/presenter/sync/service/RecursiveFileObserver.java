/*
 * Watches a directory tree by giving each directory its own PathObserver, which forwards each
 * event, with the child name joined onto its directory, to the outer onEvent. onEvent turns events
 * into sync commands: finished writes, moved-in entries and new directories become uploads;
 * deletions, moved-away items and unpaired moves become download commands; a move-out followed by
 * a move-in becomes a rename. Most handled events first ask SyncManager.updateSyncTimeAndCheck and
 * drop the change when it returns true. The watcher list is built by startWatching, grown by
 * watchTree and pruned by unwatchDir, while movedFromPath and ignoreMoveSelf carry state from one
 * event to the next.
 */
package obbetra.filexpert.presenter.sync.service;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.command.SyncCommands;
import obbetra.filexpert.util2.PathUtils;

public class RecursiveFileObserver extends FileObserver {

    public static int flagCode = 0x00000FC8;

    //目录事件标志 (inotify IN_ISDIR)
    private static final int IS_DIR = 0x40000000;

    /**
     * Holds PathObserver instances, and null means nothing is being watched. watchTree and
     * unwatchDir dereference it, so they work only after startWatching or addWatch has created it.
     */
    private List watchers;

    private String rootPath;

    /**
     * Mask given to every observer that startWatching and watchTree create; addWatch uses
     * ALL_EVENTS instead.
     */
    private int eventMask;

    private int syncFlag;

    /**
     * Source path of the last MOVED_FROM not yet paired with a MOVED_TO; null or empty means none
     * is pending. The file-move cases read and write it under lock.
     */
    private String movedFromPath;

    /**
     * Set after a directory rename is reported, so that the next MOVE_SELF event is dropped once
     * instead of being sent as a download.
     */
    private boolean ignoreMoveSelf = false;

    private final Object lock = new Object();

    public RecursiveFileObserver(String path, int mask, int syncFlag) {
        // The base observer is given the root too, but startWatching is overridden without calling
        // super, so only the PathObserver instances register watches.
        super(path, mask);
        rootPath = path;
        eventMask = mask;
        this.syncFlag = syncFlag;
    }

    public RecursiveFileObserver(String path, int syncFlag) {
        this(path, ALL_EVENTS, syncFlag);
    }

    /**
     * Starts one non-recursive observer with ALL_EVENTS at once. Because it creates the list, a
     * later startWatching finds it non-null and builds no tree.
     */
    public void addWatch(String path) {
        PathObserver pw = new PathObserver(path);
        if (watchers == null) watchers = new ArrayList();
        watchers.add(pw);
        pw.startWatching();
    }

    public String getRootPath() {
        return rootPath;
    }

    @Override
    public void startWatching() {
        // Repeated calls do nothing until stopWatching sets the list back to null.
        if (watchers == null) {
            watchers = new ArrayList();
            // Walks the tree depth-first with an explicit stack. For root /r with children b and
            // c, /r is observed first, then c, which was pushed last, then b.
            Stack stack = new Stack();
            stack.push(rootPath);
            while (!stack.isEmpty()) {
                String parent = (String) stack.pop();
                PathObserver observer = new PathObserver(parent, eventMask);
                watchers.add(observer);
                File path = new File(parent);
                File[] files = path.listFiles();
                // listFiles returns null for a directory that can't be read, so that directory
                // keeps its observer but its children are not visited.
                if (files == null) continue;
                for (int i = 0, len = files.length; i < len; ++i) {
                    if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                        stack.push(files[i].getPath());
                    }
                }
            }
            // Observers start only after the scan is done, so the list is complete before any
            // handler can call watchTree or unwatchDir on it.
            int N = watchers.size();
            for (int i = 0; i < N; i++) {
                ((PathObserver) watchers.get(i)).startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        if (watchers != null) {
            int N = watchers.size();
            for (int i = 0; i < N; i++) {
                ((PathObserver) watchers.get(i)).stopWatching();
            }
            watchers.clear();
            // Setting null, not just clearing, lets a later startWatching rebuild the tree.
            watchers = null;
        }
    }

    @Override
    public void onEvent(int event, final String path) {
        // f is used only for its length. For a path that no longer exists, File.length returns 0.
        final File f = new File(path);
        switch (event){
            case FileObserver.ACCESS: {
                Logger.d("SyncFileObserver ACCESS: " + path);
                break;
            }
            case FileObserver.MODIFY: {
                Logger.d("SyncFileObserver MODIFY: " + path);
                break;
            }
            case FileObserver.ATTRIB: {
                Logger.d("SyncFileObserver ATTRIB: " + path);
                break;
            }
            case FileObserver.CLOSE_WRITE: {
                Logger.d("SyncFileObserver CLOSE_WRITE: " + path);
               //修改时延迟500ms执行
                synchronized (lock) {
                    // A true result means the change is to be ignored. Otherwise the upload runs
                    // 500 ms later on the timer's thread, and only if the file still exists then.
                    boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                    if (!shouldIgnore) {
                        Observable
                                .timer(500, TimeUnit.MILLISECONDS)
                                .subscribe(new Action1<Long>() {
                                    @Override
                                    public void call(Long a) {
                                        if (f.exists())
                                            SyncCommands.startUploadWithHistory(path,0,syncFlag);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                });
                    }
                }
                break;
            }
            case FileObserver.CLOSE_NOWRITE: {
                Logger.d("SyncFileObserver CLOSE_NOWRITE: " + path);
                break;
            }
            case FileObserver.OPEN: {
                Logger.d("SyncFileObserver OPEN: " + path);
                break;
            }
            //针对系统Action处理重命名事件
            case FileObserver.MOVED_FROM: {
                Logger.d("SyncFileObserver MOVED_FROM: " + path);
                // Only one move is tracked. A MOVED_TO within 2 s pairs with this path and clears
                // it. Otherwise the filter, reading the field when the timer fires, reports the
                // file as deleted. A second MOVED_FROM in that time sends the first at once.
                synchronized (lock) {
                    if (!TextUtils.isEmpty(movedFromPath))
                        SyncCommands.startDownloadWithHistory(movedFromPath, 0,syncFlag);
                    movedFromPath = path;
                }
                // The filter runs on the timer's thread, so it takes the same lock before it
                // compares and clears the pending path.
                Observable.timer(2, TimeUnit.SECONDS).filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long a) {
                        synchronized (lock) {
                            if (path.equals(movedFromPath)) {
                                movedFromPath = "";
                                return true;
                            }
                            return false;
                        }
                    }
                }).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long a) {
                        SyncCommands.startDownloadWithHistory(path, 0,syncFlag);
                    }
                });
                break;
            }
            case FileObserver.MOVED_TO: {
                Logger.d("SyncFileObserver MOVED_TO: " + path);
                // Pairs with a pending move. For example, MOVED_FROM /d/a.txt and then MOVED_TO
                // /d/b.txt send a rename from a.txt to b.txt, while a MOVED_TO with nothing
                // pending is sent as an upload. When the check says ignore, any pending path stays
                // set and its timer later reports it deleted.
                boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                synchronized (lock) {
                    if (!shouldIgnore && !TextUtils.isEmpty(movedFromPath)) {
                        SyncCommands.startRenameWithHistory(movedFromPath, path, 0,syncFlag);
                        movedFromPath = "";
                    } else if (!shouldIgnore) {
                        SyncCommands.startUploadWithHistory(path, 0,syncFlag);
                    }
                }
                break;
            }
            case FileObserver.CREATE: {
                Logger.d("SyncFileObserver CREATE: " + path);
                break;
            }
            case FileObserver.DELETE: {
                Logger.d("SyncFileObserver DELETE: " + path);
                boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                if (!shouldIgnore) {
                    SyncCommands.startDownloadWithHistory(path, 0,syncFlag);
                }
                break;
            }
            case FileObserver.DELETE_SELF: {
                Logger.d("SyncFileObserver", "DELETE_SELF: " + path);
                boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                if (!shouldIgnore) {
                    SyncCommands.startDownloadWithHistory(path, 0,syncFlag);
                    // Drops the observers for the deleted directory and for everything below it.
                    unwatchDir(path);
                }
                break;
            }
            case FileObserver.MOVE_SELF: {
                Logger.d("SyncFileObserver MOVE_SELF: " + path);
                // Consumes the flag set by a paired directory rename, so that one MOVE_SELF is
                // skipped.
                if (ignoreMoveSelf) {
                    ignoreMoveSelf = false;
                    break;
                }
                boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                if (!shouldIgnore) {
                    SyncCommands.startDownloadWithHistory(path, 0,syncFlag);
                    unwatchDir(path);
                }
                break;
            }
            case FileObserver.MOVED_FROM | IS_DIR: {
                Logger.d("SyncFileObserver OLD_DIR: " + path);
                // Remembers the source and drops the observers under it, whose paths are now
                // stale. No timer is started, so the path waits for the next MOVED_TO of either
                // kind.
                movedFromPath = path;
                unwatchDir(path);
                break;
            }
            case FileObserver.MOVED_TO | IS_DIR: {
                Logger.d("SyncFileObserver NEW_DIR: " + path);
                if (!TextUtils.isEmpty(movedFromPath)) {
                    SyncCommands.startRenameWithHistory(movedFromPath, path, 0,syncFlag);
                    movedFromPath = "";
                    ignoreMoveSelf = true;
                    // The moved tree is watched again under its new path.
                    watchTree(path);
                } else if (!SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length())) {
                    SyncCommands.startUploadWithHistory(path, 0,syncFlag);
                    watchTree(path);
                }
                break;
            }
            case FileObserver.CREATE | IS_DIR: {
                Logger.d("SyncFileObserver MAKE_DIR: " + path);
                boolean shouldIgnore = SyncManager.updateSyncTimeAndCheck(syncFlag,path, f.length());
                if (!shouldIgnore) {
                    SyncCommands.startUploadWithHistory(path, 0,syncFlag);
                    // A new directory is watched at once so that entries made inside it are
                    // reported.
                    watchTree(path);
                }
                break;
            }
            default:
                Log.i("SyncFileObserver", "DEFAULT(" + event + " : " + path);
        }
    }

    /**
     * Like the scan in startWatching, but each observer starts as soon as it is made and is
     * appended to the existing list. A path that is not a directory adds nothing.
     */
    private void watchTree(String path) {
        File root = new File(path);
        if (root.isDirectory()) {
            Stack stack = new Stack();
            stack.push(path);
            while (!stack.isEmpty()) {
                String parent = (String) stack.pop();
                PathObserver observer = new PathObserver(parent, eventMask);
                observer.startWatching();
                watchers.add(observer);
                File dir = new File(parent);
                File[] files = dir.listFiles();
                if (files == null) continue;
                for (int i = 0, len = files.length; i < len; ++i) {
                    if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                        stack.push(files[i].getPath());
                    }
                }
            }
        }
    }

    private void unwatchDir(String path) {
        // Runs backwards so that remove(i) does not shift unvisited entries. The separator test
        // keeps /a/b from matching /a/bc.
        for (int i = watchers.size() - 1; i >= 0; i--) {
            PathObserver observer = (PathObserver) watchers.get(i);
            if (observer.path.equals(path) || observer.path.startsWith(path + File.separator)) {
                observer.stopWatching();
                watchers.remove(i);
            }
        }
    }

    /**
     * One watch on one directory, with no recursion of its own. The outer class decides what each
     * event means.
     */
    class PathObserver extends FileObserver {

        String path;

        public PathObserver(String path) {
            this(path, ALL_EVENTS);
            // Repeats what the two-argument constructor has already set.
            this.path = path;
        }

        public PathObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String file) {
            // When skipping hidden files is enabled for this flag, names starting with "." are
            // dropped before any handling.
            if (!TextUtils.isEmpty(file) && SyncManager.isSkipHideFile(syncFlag) && PathUtils.getFileName(file).startsWith("."))
                return;
            String newPath;
            // A null name means the event concerns the watched directory itself, such as
            // DELETE_SELF or MOVE_SELF, so the directory path is passed unchanged.
            if (file != null) {
                newPath = path + File.separator + file;
            } else {
                newPath = path;
            }
            RecursiveFileObserver.this.onEvent(event, newPath);
        }
    }

}
