/*
 * Watches a directory tree for changes and turns them into sync commands for one task. The outer
 * observer is never registered itself: startWatching walks the tree and starts one
 * WatchedDirectory per directory, each of which drops hidden names when the task skips them and
 * forwards events with a full path to the outer onEvent. onEvent asks
 * SyncManager.updateSyncTimeAndCheck whether a change is to be skipped and otherwise sends
 * uploads, downloads or renames, pairing MOVED_FROM with MOVED_TO through pendingMovePath. New or
 * moved-in directories are added to the watch list, and removed or moved-out ones taken off it.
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

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.presenter.sync.SyncManager;
import obbetra.filexpert.presenter.sync.command.SyncCommands;

public class SyncFileObserver extends FileObserver {

    // 忽略 ACCESS、MODIFY、ATTRIB、CLOSE_NOWRITE、OPEN 事件
    public static int DEFAULT_FLAGS = FileObserver.ALL_EVENTS & ~(FileObserver.ACCESS | FileObserver.MODIFY
            | FileObserver.ATTRIB | FileObserver.CLOSE_NOWRITE | FileObserver.OPEN);

    private String rootPath;
    /**
     * Null until startWatching or addWatchPath; startWatching only builds the tree while this is
     * null, and stopWatching sets it back to null so a later start rescans.
     */
    private List<WatchedDirectory> watchers;
    private int syncFlag;

    /**
     * Source path of a MOVED_FROM still waiting for its MOVED_TO; null or empty means none is
     * pending.
     */
    private String pendingMovePath;
    /**
     * Mask for watchers made by startWatching and watchTree; addWatchPath and the one-argument
     * WatchedDirectory constructor use ALL_EVENTS instead.
     */
    private int eventMask;
    /**
     * Set when a directory move pair is matched; the next MOVE_SELF is then swallowed and clears
     * it.
     */
    private boolean ignoreSelfMove = false;

    /**
     * Guards pendingMovePath between the observer thread and the Rx timer callbacks in the file
     * MOVED_FROM, MOVED_TO and CLOSE_WRITE cases.
     */
    private final Object eventLock = new Object();

    /**
     * @param path  待监听系统的路径
     * @param mask  需要监听的系统事件
     */
    public SyncFileObserver(String path, int mask, int syncFlag) {
        super(path, mask);
        rootPath = path;
        eventMask = mask;
        this.syncFlag = syncFlag;
    }

    public SyncFileObserver(String path, int syncFlag) {
        this(path, ALL_EVENTS, syncFlag);
    }

    public String getRootPath() {
        return rootPath;
    }

    /**
     * Adds one directory with ALL_EVENTS and starts it at once; its subdirectories are not added.
     */
    public void addWatchPath(String path) {
        WatchedDirectory wd = new WatchedDirectory(path);
        if (watchers == null)
            watchers = new ArrayList<WatchedDirectory>();
        watchers.add(wd);
        wd.startWatching();
    }

    class WatchedDirectory extends FileObserver {
        String path;

        public WatchedDirectory(String p) {
            this(p, ALL_EVENTS);
            path = p;
        }

        public WatchedDirectory(String p, int mask) {
            super(p, mask);
            path = p;
        }

        @Override
        public void onEvent(int event, String p) {
            // Only the last name is tested, so entries inside a watched dot-directory still pass
            // when their own names do not start with a dot.
            if (!TextUtils.isEmpty(p)) {

                // 过滤隐藏文件
                if (SyncManager.isSkipHideFile(syncFlag)
                        && FileUtils.getFileName(p).startsWith("."))
                    return;
            }
            // A null name means the event concerns the watched directory itself, as with
            // DELETE_SELF and MOVE_SELF, so the directory path is passed on.
            String fullPath = p != null ? path + File.separator + p
                            : path;
            SyncFileObserver.this.onEvent(event, fullPath);
        }

    }

    @Override
    public void onEvent(int event, String path) {
        File sdRoot = new File(path);

        // Cases match the whole event value, so a flag combined with other bits reaches only the
        // listed 0x40000000 cases or default.
        switch (event) {
            // attrib changed (chmod, chown, access-date update)
            case FileObserver.ATTRIB:
                Logger.d("SyncFileObserver ATTRIB: " + path);
                break;
            case FileObserver.ACCESS:
                Logger.d("SyncFileObserver ACCESS: " + path);
                break;
            case FileObserver.MODIFY:
                Logger.d("SyncFileObserver MODIFY: " + path);
                break;
            // when writer closes file
            case FileObserver.CLOSE_WRITE:
                Logger.d("SyncFileObserver CLOSE_WRITE: " + path);
                synchronized (eventLock) {
                    // The length is read before the check; if the change is not skipped, the
                    // upload is sent 500 ms later and only if the file still exists.
                    if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(aLong -> {
                            if (sdRoot.exists()) {
                                SyncCommands.startUploadWithHistory(path, 0, syncFlag);
                            }
                        }, error -> error.printStackTrace());
                    }
                    break;
                }
            case FileObserver.CLOSE_NOWRITE:
                Logger.d("SyncFileObserver CLOSE_NOWRITE: " + path);
                break;
            case FileObserver.MOVED_FROM:
                Logger.d("SyncFileObserver MOVED_FROM: " + path);
                synchronized (eventLock) {
                    if (!TextUtils.isEmpty(pendingMovePath))
                        SyncCommands.startDownloadWithHistory(pendingMovePath, 0, syncFlag);
                    pendingMovePath = path;
                }
                // If pendingMovePath still holds this path after 2 s, this path goes to
                // startDownloadWithHistory and the field is cleared. A MOVED_FROM that finds an
                // earlier path still pending sends that earlier path at once.
                Observable.timer(2, TimeUnit.SECONDS)
                        .filter(aLong -> {
                            // A matching MOVED_TO clears the field first, so this filter then sees
                            // a different value and sends nothing. Example: renaming a.txt to
                            // b.txt gives MOVED_FROM a.txt (pending is a.txt), then MOVED_TO b.txt
                            // sends a rename and clears it, and the timer for a.txt drops out.
                            synchronized (eventLock) {
                                if (!path.equals(pendingMovePath))
                                    return false;
                                pendingMovePath = "";
                                return true;
                            }
                        })
                        .subscribe(aLong -> SyncCommands.startDownloadWithHistory(path, 0, syncFlag));
                break;
            case FileObserver.MOVED_TO:
                Logger.d("SyncFileObserver MOVED_TO: " + path);
                // The check runs outside the lock; a pending source makes this a rename, otherwise
                // the file is uploaded as new.
                if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                    // 移动或者重命名文件
                    synchronized (eventLock) {
                        if (!TextUtils.isEmpty(pendingMovePath)) {
                            SyncCommands.startRenameWithHistory(pendingMovePath, path, 0, syncFlag);
                            pendingMovePath = "";
                        } else {
                            SyncCommands.startUploadWithHistory(path, 0, syncFlag);
                        }
                    }
                }
                break;
            case FileObserver.OPEN:
                Logger.d("SyncFileObserver OPEN: " + path);
                break;
            case FileObserver.CREATE:
                Logger.d("SyncFileObserver CREATE: " + path);
                break;
            case FileObserver.DELETE:
                Logger.d("SyncFileObserver DELETE: " + path);
                // A deleted file gives length 0 here, since File.length() returns 0 for a missing
                // file.
                if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length()))
                    SyncCommands.startDownloadWithHistory(path, 0, syncFlag);
                break;
            case FileObserver.DELETE_SELF:
                Logger.d("SyncFileObserver", "DELETE_SELF: " + path);
                // path is the watched directory itself; unwatchDirectory also drops the watchers
                // of everything below it.
                if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                    SyncCommands.startDownloadWithHistory(path, 0, syncFlag);
                    unwatchDirectory(path);
                }
                break;
            case FileObserver.MOVE_SELF:
                Logger.d("SyncFileObserver MOVE_SELF: " + path);
                // Swallows exactly one MOVE_SELF after a matched directory move.
                if (ignoreSelfMove) {
                    ignoreSelfMove = false;
                    return;
                }
                if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                    SyncCommands.startDownloadWithHistory(path, 0, syncFlag);
                    unwatchDirectory(path);
                }
                break;
            // 0x40000000 为目录标志 (IN_ISDIR)
            case 0x40000000 | FileObserver.MOVED_FROM:
                Logger.d("SyncFileObserver OLD_DIR: " + path);
                // No timer is set for directories, so this source stays pending until a later move
                // event consumes it; the old subtree's watchers are removed at once.
                pendingMovePath = path;
                unwatchDirectory(path);
                break;
            case 0x40000000 | FileObserver.MOVED_TO:
                Logger.d("SyncFileObserver NEW_DIR: " + path);
                if (!TextUtils.isEmpty(pendingMovePath)) {
                    // 移动或者重命名目录
                    SyncCommands.startRenameWithHistory(pendingMovePath, path, 0, syncFlag);
                    pendingMovePath = "";
                    ignoreSelfMove = true;
                    // The new location is watched recursively, since the old watchers were removed
                    // at MOVED_FROM.
                    watchTree(path);
                } else if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                    SyncCommands.startUploadWithHistory(path, 0, syncFlag);
                    watchTree(path);
                }

                break;
            case 0x40000000 | FileObserver.CREATE:
                Logger.d("SyncFileObserver MAKE_DIR: " + path);
                // A new directory is uploaded and watched, including subdirectories already
                // present when watchTree lists it.
                if (!SyncManager.updateSyncTimeAndCheck(syncFlag, path, sdRoot.length())) {
                    SyncCommands.startUploadWithHistory(path, 0, syncFlag);
                    watchTree(path);
                }
                break;
            default:
                Log.i("SyncFileObserver", "DEFAULT(" + event + " : " + path);
                break;
        }
    }

    @Override
    public void startWatching() {
        // Walks the tree depth-first with a stack, skipping directories whose listFiles returns
        // null; all watchers are created before any is started, and super.startWatching is not
        // called, so the root is covered by its own WatchedDirectory.
        if (watchers == null) {
            watchers = new ArrayList<>();

            Stack<String> stack = new Stack<>();
            stack.push(rootPath);

            while (!stack.isEmpty()) {
                String curPath = stack.pop();
                watchers.add(new WatchedDirectory(curPath, eventMask));

                File pendingDir = new File(curPath);
                File[] children = pendingDir.listFiles();
                if (children != null)
                    for (File child : children)
                        if (child.isDirectory()
                                && !child.getName().equals(".")
                                && !child.getName().equals("..")) {
                            stack.push(child.getPath());
                        }
            }

            for (int i = 0, len = watchers.size(); i < len; i++) {
                WatchedDirectory wd = watchers.get(i);
                wd.startWatching();
            }
        }
    }

    @Override
    public void stopWatching() {
        if (watchers != null) {
            int len = watchers.size();
            for (int i = 0; i < len; i++) {
                WatchedDirectory wd = watchers.get(i);
                wd.stopWatching();
            }

            // Cleared and nulled so startWatching rebuilds the tree from scratch next time.
            watchers.clear();
            watchers = null;
        }
    }

    /**
     * Starts each watcher as it is created and appends it to watchers, which must be non-null;
     * does nothing if dir is not a directory.
     */
    private void watchTree(String dir) {
        File rootDir = new File(dir);
        if (rootDir.isDirectory()) {

            Stack<String> stack = new Stack<>();
            stack.push(dir);

            while (!stack.isEmpty()) {
                String parent = stack.pop();
                WatchedDirectory watchedDirectory = new WatchedDirectory(parent, eventMask);
                watchedDirectory.startWatching();
                watchers.add(watchedDirectory);

                File pendingDir = new File(parent);
                File[] children = pendingDir.listFiles();
                if (children != null)
                    for (File child : children)
                        if (child.isDirectory()
                                && !child.getName().equals(".")
                                && !child.getName().equals("..")) {
                            stack.push(child.getPath());
                        }
            }
        }
    }

    private void unwatchDirectory(String dir) {
        if (watchers == null)
            return;
        // Walks backwards so removing an entry leaves the indices still to visit unchanged.
        for (int i = watchers.size() - 1; i >= 0; i--) {
            WatchedDirectory wd = watchers.get(i);
            // Matches dir and its descendants only: with dir /a/b, both /a/b and /a/b/c match but
            // /a/bc does not.
            if (wd.path.equals(dir) || wd.path.startsWith(dir + File.separator)) {
                wd.stopWatching();
                watchers.remove(i);
            }
        }
    }
}
