/*
 * Prepares an OperationTask before files are copied or moved, and tracks its speed while it runs.
 * checkConflict compares the selected files with the destination's children by lowercase name,
 * moves clashing files into the task's conflict lists and returns a code. calcChildren or
 * calcTotals then set the totals from the remaining and conflicting files and reset progress to
 * state 0. createSpeedTask builds a TimerTask that turns processed bytes into speed and remaining
 * time. The name cache that checkConflict fills lasts across calls until clearCaches empties it.
 */
package obbetra.filexpert.presenter.operation;

import android.os.Bundle;
import android.util.SparseBooleanArray;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

import obbetra.filexpert.util.PermissionUtils;
import obbetra.filexpert.common.event.UiEvents;
import obbetra.filexpert.util2.AppInfoUtils;
import obbetra.filexpert.storage.VolumeManager;
import obbetra.filexpert.model.ModelProvider;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.FileModel;

public class OperationCalculator {
    /**
     * Lowercase names of destination children added by checkConflict, in the order they are met.
     */
    private ArrayList names = new ArrayList();
    /**
     * Maps each lowercase name to its index in the fileLists of the call that added it; for two
     * children that differ only in case, the later index wins.
     */
    private android.support.v4.util.ArrayMap nameIndex = new android.support.v4.util.ArrayMap();

    // 4 when the destination path is the item's path or lies inside it, otherwise 1
    private int matchScore(int targetModelId, int sourceModelId, String parentInfo, FileInfo item) {
        // The path test is skipped for 8960 and 8448 unless the two ids match. With parentInfo
        // "/a/b/c", an item at "/a/b" scores 4, while one at "/a/bc" scores 1 because "/a/b/c"
        // does not start with "/a/bc/".
        return (targetModelId != 8960 && targetModelId != 8448 || targetModelId == sourceModelId)
                && (parentInfo.equals(item.getPath3()) || parentInfo.startsWith(item.getPath3() + "/")) ? 4 : 1;
    }

    public static String getTargetName(int targetModelId, FileInfo item) {
        String targetName = item.getName();
        // Applies only to 9472, and the suffix test is case sensitive: "app" becomes "app.apk" and
        // "App.APK" becomes "App.APK.apk".
        if (targetModelId == 9472 && !targetName.endsWith(".apk")) {
            targetName = targetName + ".apk";
        }
        return targetName;
    }

    /**
     * Order matters: a single entry with size 0 or less gives 10 even if it is a folder. Otherwise
     * any folder gives 8, and plain files only or an empty list give 1.
     */
    private int resolveChildType(OperationTask task) {
        List items = task.getFiles();
        if (items.size() == 1 && ((FileInfo) items.get(0)).getSize2() <= 0) {
            return 10;
        }
        for (FileInfo item : (List<FileInfo>) items) {
            if (item.isDirectory()) {
                return 8;
            }
        }
        return 1;
    }

    /**
     * Returns 8 when source and target are two different network accounts, and a resolveChildType
     * code (GCloud) or 1 when the target is on the network; fileLists (the target folder's
     * children, null for a backup) is then not read. Otherwise it returns 4 when the parent path
     * contains a source path, 3 when names clash, and 1 when nothing matches. Here sourceModelId
     * holds the target's model type and targetModelId the source's. task.getFiles() must be
     * non-empty and mutable, because clashing entries are removed from it.
     */
    public int checkConflict(OperationTask task, List fileLists) {
        int sourceModelId = task.getTargetType();
        int targetModelId = task.getSourceType();
        // Returning 8 needs both types granted and different; equal granted types fall through to
        // the checks below.
        if (PermissionUtils.isGranted(sourceModelId)) {
            if (targetModelId != sourceModelId && PermissionUtils.isGranted(targetModelId)) {
                return 8;
            }
        }
        // Restricted destinations skip name matching; only 13824 looks at the files, through
        // resolveChildType.
        if (PermissionUtils.isRestricted(sourceModelId)) {
            if (sourceModelId == 13824) {
                return resolveChildType(task);
            }
            return 1;
        }
        ArrayList preparedFiles = new ArrayList();
        ArrayList preparedTargets = new ArrayList();
        String parentInfo = task.getPath();
        List files = task.getFiles();
        FileInfo firstFile = (FileInfo) files.get(0);
        int conflictCount = 0;
        // From here on fileLists is read, so it must not be null.
        int targetCount = fileLists.size();
        ArrayList needPopup = new ArrayList();
        // The first file is checked against the destination path before the names, so a folder
        // copied into itself is refused even when the destination is empty.
        if (matchScore(targetModelId, sourceModelId, parentInfo, firstFile) == 4) {
            return 4;
        }
        // Every destination name is cached, but only the first name equal to the first file's is
        // paired with it. conflictCount works as a flag and is never set above 1.
        for (int i = 0; i < targetCount; i++) {
            FileInfo targetItem = (FileInfo) fileLists.get(i);
            String targetName = targetItem.getName().toLowerCase();
            names.add(targetName);
            nameIndex.put(targetName, i);
            String fileName = firstFile.getName().toLowerCase();
            if (fileName.equals(targetName) && conflictCount == 0) {
                preparedFiles.add(firstFile);
                preparedTargets.add(targetItem);
                needPopup.add(Integer.valueOf(0));
                conflictCount = 1;
            }
        }
        int filesSize = files.size();
        // The loop starts at 1 because firstFile was handled above. These lookups also see names
        // cached by earlier calls until clearCaches runs.
        for (int i = 1; i < filesSize; i++) {
            FileInfo item = (FileInfo) files.get(i);
            String fileName = item.getName().toLowerCase();
            // A later file inside the destination path also returns 4, after the cache is filled
            // and with the task's lists unchanged.
            if (matchScore(targetModelId, sourceModelId, parentInfo, item) == 4) {
                return 4;
            }
            // The match can come from any cached name; with targets "A.txt" and "a.TXT" in one
            // list, a source "a.txt" pairs with the later one.
            if (names.contains(fileName)) {
                FileInfo targetItem = (FileInfo) fileLists.get(((Integer) nameIndex.get(fileName)).intValue());
                preparedFiles.add(item);
                preparedTargets.add(targetItem);
                // needPopup keeps indices in ascending order, since the loop adds them as it goes.
                needPopup.add(i);
                conflictCount = 1;
            }
        }
        if (conflictCount != 0) {
            task.setConflictFiles(preparedFiles);
            task.setConflictTargets(preparedTargets);
            // Removing from the highest index down keeps the lower indices valid: with needPopup
            // 0, 2, 5 the entries go at 5, then 2, then 0.
            for (int i = needPopup.size() - 1; i >= 0; i -= 1) {
                files.remove(((Integer) needPopup.get(i)).intValue());
            }
        }
        if (conflictCount != 0) {
            return 3;
        }
        return 1;
    }

    /**
     * Each run while state is 0 adds one to startedCount and divides processed bytes by it, so
     * speed is bytes per run. After 3 runs with 3,000,000 of 10,000,000 bytes done, speed is
     * 1,000,000 and remaining time is 7 runs. The increment comes before the division, so after a
     * reset to 0 the divisor is at least 1.
     */
    public TimerTask createSpeedTask(final int operationType, final OperationTask task) {
        TimerTask speedTask = new TimerTask() {
            @Override
            public void run() {
                if (task.getState() == 0) {
                    task.incrementStartedCount();
                    long speed = task.getProcessedSize() / task.getStartedCount();
                    // A speed of 0 skips the update, which also keeps the remaining-time division
                    // from dividing by zero.
                    if (speed != 0) {
                        task.setSpeed(speed);
                        task.setRemainingTime((task.getTotalSize() - task.getProcessedSize()) / speed);
                        Logger.d("speedTask speed = " + task.getSpeed() + " spendTime = " + task.getStartedCount());
                        UiEvents.postOperationTwo(operationType);
                    }
                }
            }
        };
        return speedTask;
    }

    /**
     * Empties the name cache that checkConflict fills.
     */
    public void clearCaches() {
        names.clear();
        nameIndex.clear();
    }

    /**
     * Counts only the top-level entries of the file list, leaving conflict files and all size
     * fields untouched.
     */
    public void resetProgress(OperationTask task) {
        int fileCount = task.getFiles().size();
        task.setStartedCount(0);
        task.setFinishedCount(0);
        task.setTotalCount(fileCount);
        task.setState(0);
    }

    /**
     * Sums sizes and entry counts, expanding directories through the source model's children info.
     * Conflict files are included because checkConflict moved them out of the file list. The
     * source model is looked up by the task's source model id. List mode 1 queries by path; any
     * other mode uses the file_id property.
     */
    public void calcChildren(OperationTask task, boolean isFolder) {
        Logger.d("calcChildren " + System.currentTimeMillis());
        int children = 0;
        long totalSize = 0;
        FileModel source = ModelProvider.getCachedModelById(task.getSourceModelId());
        long folderSize;
        int folderChildrenCount;
        // Each mode runs two loops, over the files first and then over the conflict files when
        // that list exists. A folder adds the count and size from its info bundle and nothing for
        // itself: a 100-byte file plus a folder reported as 3 children of 900 bytes gives 4 and
        // 1000.
        if (task.getListMode() == 1) {
            for (FileInfo item : (List<FileInfo>)task.getFiles()) {
                if (item.isDirectory()) {
                    Bundle bundle = source.getChildrenInfo(item.getPath3(), isFolder);
                    folderSize = bundle.getLong("all_children_size");
                    folderChildrenCount = bundle.getInt("all_children_count");
                    totalSize += folderSize;
                    children += folderChildrenCount;
                    // The bundle is cleared once its two values are read.
                    bundle.clear();
                } else {
                    totalSize += item.getSize2();
                    ++children;
                }
            }
            List extraContents = task.getConflictFiles();
            if (extraContents != null) {
                for (FileInfo item : (List<FileInfo>)extraContents) {
                    if (item.isDirectory()) {
                        Bundle bundle = source.getChildrenInfo(item.getPath3(), isFolder);
                        folderSize = bundle.getLong("all_children_size");
                        folderChildrenCount = bundle.getInt("all_children_count");
                        totalSize += folderSize;
                        children += folderChildrenCount;
                        bundle.clear();
                    } else {
                        totalSize += item.getSize2();
                        ++children;
                    }
                }
            }
        } else {
            for (FileInfo item : (List<FileInfo>)task.getFiles()) {
                if (item.isDirectory()) {
                    // The folder's file_id property goes where mode 1 passes the path.
                    String folderId = item.getProperties("file_id").getString("file_id");
                    Bundle bundle = source.getChildrenInfo(folderId, isFolder);
                    folderSize = bundle.getLong("all_children_size");
                    folderChildrenCount = bundle.getInt("all_children_count");
                    totalSize += folderSize;
                    children += folderChildrenCount;
                    bundle.clear();
                } else {
                    totalSize += item.getSize2();
                    ++children;
                }
            }
            List extraContents = task.getConflictFiles();
            if (extraContents != null) {
                for (FileInfo item : (List<FileInfo>)extraContents) {
                    if (item.isDirectory()) {
                        String folderId2 = item.getProperties("file_id").getString("file_id");
                        Bundle bundle = source.getChildrenInfo(folderId2, isFolder);
                        folderSize = bundle.getLong("all_children_size");
                        folderChildrenCount = bundle.getInt("all_children_count");
                        totalSize += folderSize;
                        children += folderChildrenCount;
                        bundle.clear();
                    } else {
                        totalSize += item.getSize2();
                        ++children;
                    }
                }
            }
        }
        task.setStartedCount(0);
        task.setFinishedCount(0);
        task.setTotalCount(children);
        // lastTime starts at the total size here, as in calcTotals.
        task.setLastTime(totalSize);
        task.setProcessedSize(0L);
        task.setTotalSize(totalSize);
        // State 0 is also the state that createSpeedTask's timer needs before it updates speed.
        task.setState(0);
        Logger.d("calcChildren size = " + totalSize + " count = " + children);
        Logger.d("calcChildren end = " + System.currentTimeMillis());
    }

    public boolean isFolderMismatch(int oldType, int newType) {
        // True when exactly one side is 256: (256, 9472) and (9472, 256) give true, while (256,
        // 256) and (9472, 8448) give false.
        return oldType == 256 && newType != 256 || newType == 256 && oldType != 256;
    }

    /**
     * Always true when both models are 256. Otherwise it is false on API 21+ when path is on
     * external storage, and false unless both models are in the supported set and sourceMode
     * equals targetMode.
     */
    public boolean canMerge(int targetModelId, int sourceModelId, int sourceMode, int targetMode, String path) {
        if (targetModelId != 256 || sourceModelId != 256) {
            // Checked first, so a path on external storage blocks the merge even for supported
            // types with equal modes.
            if (AppInfoUtils.isApi21OrAbove() && VolumeManager.getInstance().isInExternalStorage(path)) {
                return false;
            }
            SparseBooleanArray typeArray = OperationCache.getSupportedTypes();
            // SparseBooleanArray.get gives false for an absent key, so a type outside the set
            // blocks the merge.
            if (!typeArray.get(targetModelId) || !typeArray.get(sourceModelId) || sourceMode != targetMode) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unlike calcChildren, it does not expand folders: every entry counts as 1 and adds its
     * getSize2, so 2 files and 1 conflict file give a total count of 3.
     */
    public void calcTotals(OperationTask task) {
        long totalSize = 0;
        List<FileInfo> origins = task.getFiles();
        int originCount = origins.size();
        Iterator iterator = origins.iterator();
        while (iterator.hasNext()) {
            FileInfo item = (FileInfo) iterator.next();
            totalSize += item.getSize2();
        }
        int extraCount = 0;
        List extraContents = task.getConflictFiles();
        if (extraContents != null) {
            extraCount = extraContents.size();
            Iterator extraIterator = extraContents.iterator();
            while (extraIterator.hasNext()) {
                FileInfo item = (FileInfo) extraIterator.next();
                totalSize += item.getSize2();
            }
        }
        task.setStartedCount(0);
        task.setFinishedCount(0);
        task.setTotalCount(originCount + extraCount);
        task.setLastTime(totalSize);
        task.setProcessedSize(0L);
        task.setTotalSize(totalSize);
        task.setState(0);
    }
}
