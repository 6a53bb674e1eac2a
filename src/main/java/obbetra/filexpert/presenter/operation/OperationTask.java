/*
 * Holds the state of one file operation as a Serializable bean: the selected and conflicting
 * files, paths and names, source and target model types and modes, and progress counters. Many
 * accessors are aliases over one field, so a write through one name shows through all the others;
 * setSelected and getModelType, for example, share sourceType. The progress counters startedCount,
 * processedSize, doneSize and finishedCount are atomics, failedItems is guarded by the task's
 * monitor and resultItems by its own lock. The timer and extras are transient, so after
 * deserialization extras is null and getTimer builds a new Timer.
 */
package obbetra.filexpert.presenter.operation;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import obbetra.filexpert.model.implement.FileInfo;

public class OperationTask implements Serializable {
    /**
     * Returned by both getType and getTypeCode.
     */
    private int type;
    /**
     * Starts at 1, which calcChildren takes as path addressing; getSourceIdMode and
     * setSourceIdMode read and write this same field.
     */
    private int listMode = 1;
    /**
     * One list behind getSourceFiles, getFiles, getItems, getChildItems and getSourceItems.
     * setSourceFiles, setFiles, setItems and setChildItems store the given list itself, so
     * removals by checkConflict also show in the caller's list.
     */
    private List sourceFiles;
    /**
     * Null until setConflictFiles or addExtraItem runs; getExtraItems, getExtraChildren and
     * getPendingItems return it too.
     */
    private List conflictFiles;
    /**
     * Set by checkConflict in step with conflictFiles, so index i in each list forms one pair of
     * held file and existing target; getMergeTargets and getLinkedItems return it too.
     */
    private List conflictTargets;
    /**
     * Transient and created lazily by getTimer.
     */
    private transient Timer timer;
    /**
     * Written by the speed task as processed bytes per run.
     */
    private long speed;
    /**
     * Remaining bytes divided by speed, counted in runs of the speed task; getTimeLeft returns it
     * too.
     */
    private long remainingTime;
    private String sourcePath;
    /**
     * Also written by setDestinationPath and read by getPath, which checkConflict uses as the
     * destination.
     */
    private String targetPath;
    /**
     * Also read by getArchiveName and written by setFileName and setRenamedName.
     */
    private String targetName;
    private String tag;
    private String parentPath;
    /**
     * Also written by setDisplayName.
     */
    private String name;
    private FileInfo item;
    /**
     * Transient, so it is null again after deserialization until setExtras runs.
     */
    private transient Bundle extras;
    private boolean includeHidden = true;
    private boolean overwrite = false;
    private boolean paused;
    private boolean cancelable = false;
    /**
     * Starts at 0, which the speed task needs; getMode, getStatus, getResult, getResultCode,
     * setStatus and setResult all use this field.
     */
    private int state = 0;
    /**
     * Defaults to 2 when no priority is set.
     */
    private int priority = 2;
    /**
     * Set by the calc methods and by resetProgress; setChildCount writes it too.
     */
    private int totalCount;
    /**
     * setItemCount writes it too.
     */
    private int fileCount;
    private int successCount;
    private int failCount;
    private int cancelCount;
    private int skipCount;
    /**
     * Defaults to 1.
     */
    private int threadCount = 1;
    /**
     * Counts speed-task runs, not started files: the calc methods set it to 0 and each run adds
     * one.
     */
    private AtomicInteger startedCount = new AtomicInteger(0);
    /**
     * Bytes processed so far. addProcessedSize, addProgress, addProcessedBytes and addProgressSize
     * add to it atomically, and setProcessedSize, setProgressSize and setProgress overwrite it.
     */
    private AtomicLong processedSize = new AtomicLong(0);
    /**
     * Kept apart from processedSize; only addDoneSize and setDoneSize change it.
     */
    private AtomicLong doneSize = new AtomicLong(0);
    /**
     * Finished entries; getDoneCount and getProcessedCount read it, and every increment and set
     * alias goes through this one atomic.
     */
    private AtomicInteger finishedCount = new AtomicInteger(0);
    private long transferSize;
    private int maxRetry;
    private int errorCount;
    /**
     * The calc methods store the total size here.
     */
    private long lastTime;
    /**
     * getMax and setMax read and write it too.
     */
    private long totalSize;
    /**
     * Defaults to 2.
     */
    private int displayMode = 2;
    private long startTime;
    /**
     * getOperationId and setOperationId use this same id.
     */
    private int taskId;
    /**
     * Written by both setKind and setOperationKind.
     */
    private int kind;
    /**
     * A long, unlike sourceType; calcChildren passes it to ModelProvider.getCachedModelById.
     */
    private long sourceModelId;
    private int sourceMode;
    /**
     * getSourceType, getOperationType, getSrcModelId, getModelType and getOperationCode read it,
     * and setSourceType, setOperationType, setSelected and setSelectedCount write it.
     */
    private int sourceType;
    private long targetModelId;
    private int targetMode;
    /**
     * getTargetType, getAction, getDestModelId and getTargetModelType all read it.
     */
    private int targetType;
    /**
     * Defaults to 1.
     */
    private int targetIdMode = 1;
    /**
     * getTargetFolder and setTargetFile share it with getDestination and setDestination.
     */
    private FileInfo destination;
    /**
     * Read by getSelectedIndices and written by setPositions and setIndices.
     */
    private List positions;
    /**
     * Null until the first failure is added.
     */
    private List failedItems;
    /**
     * Created up front so that addResult can lock on it.
     */
    private List resultItems = new ArrayList();
    private int calcMode;
    private String currentName;
    /**
     * setCurrentPath, setCurrentDirectory and setCurrentDir all write it.
     */
    private String currentPath;
    private int displayCount;
    private int copyMode;
    private int flagType;
    private int remoteFlag;
    private boolean archive;
    private boolean batch;
    private boolean createdFolder;
    private boolean renamed;
    private boolean foreground;
    private boolean notified;
    private boolean notifyEnabled = true;
    private boolean reloadRequired;
    /**
     * Written by setTitle and read by getDescription.
     */
    private String description;
    private String filter;
    private String suffix;
    private int level;
    private int options;
    private int conflictMode;
    private int connectionType;
    private int storageType;
    private long refreshModelId;
    private int refreshType;

    public int getType() {
        return type;
    }

    public List getSourceFiles() {
        return sourceFiles;
    }

    /**
     * The same list as getSourceFiles: checkConflict removes the clashing files from it before
     * they are copied.
     */
    public List getFiles() {
        return sourceFiles;
    }

    public List getConflictFiles() {
        return conflictFiles;
    }

    public List getConflictTargets() {
        return conflictTargets;
    }

    /**
     * The selected items, the same list as getSourceFiles.
     */
    public List getChildItems() {
        return sourceFiles;
    }

    /**
     * The same list as getConflictFiles.
     */
    public List getExtraItems() {
        return conflictFiles;
    }

    /**
     * The Timer is created on the first call and reused after that; because it is transient, the
     * first call after deserialization builds a new one.
     */
    public Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    public long getSpeed() {
        return speed;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public String getTargetName() {
        return targetName;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isIncludeHidden() {
        return includeHidden;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public Bundle getExtras() {
        return extras;
    }

    public int getDisplayMode() {
        return displayMode;
    }


    public int getTypeCode() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConflictFiles(ArrayList conflictFiles) {
        this.conflictFiles = conflictFiles;
    }

    public void setSourceFiles(List files) {
        sourceFiles = files;
    }

    public void setItem(FileInfo item) {
        this.item = item;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getName() {
        return name;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setConflictTargets(ArrayList conflictTargets) {
        this.conflictTargets = conflictTargets;
    }

    public void setFiles(List files) {
        sourceFiles = files;
    }

    public void addChildItem(FileInfo item) {
        // When no list is set yet, a new ArrayList is made; otherwise the item goes into whatever
        // list was set, including one the caller still holds.
        if (sourceFiles == null) {
            sourceFiles = new ArrayList();
        }
        sourceFiles.add(item);
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setFinishedCount(int finishedCount) {
        this.finishedCount.set(finishedCount);
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void addExtraItem(FileInfo item) {
        // The same lazy creation as addChildItem, applied to the conflict list.
        if (conflictFiles == null) {
            conflictFiles = new ArrayList();
        }
        conflictFiles.add(item);
    }

    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public FileInfo getItem() {
        return item;
    }

    /**
     * Adds atomically, where setFinishedCount replaces the value.
     */
    public void addFinishedCount(int finishedCount) {
        this.finishedCount.addAndGet(finishedCount);
    }

    public void setProcessedSize(long processedSize) {
        this.processedSize.set(processedSize);
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void addProcessedSize(long count) {
        this.processedSize.addAndGet(count);
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTag() {
        return tag;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void addDoneSize(long count) {
        doneSize.addAndGet(count);
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTransferSize(long transferSize) {
        this.transferSize = transferSize;
    }

    public long getProcessedSize() {
        return processedSize.longValue();
    }

    public void setStartedCount(int startedCount) {
        this.startedCount.set(startedCount);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getDoneSize() {
        return doneSize.longValue();
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public int getFinishedCount() {
        return finishedCount.intValue();
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void incrementFinishedCount() {
        finishedCount.incrementAndGet();
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getState() {
        return state;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getPriority() {
        return priority;
    }

    public void setCancelCount(int cancelCount) {
        this.cancelCount = cancelCount;
    }

    public int getStartedCount() {
        return startedCount.get();
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void incrementStartedCount() {
        startedCount.incrementAndGet();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getListMode() {
        return listMode;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public long getTransferSize() {
        return transferSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public int getCancelCount() {
        return cancelCount;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getOperationId() {
        return taskId;
    }

    public void setOperationId(int operationId) {
        this.taskId = operationId;
    }

    /**
     * The model type of the items operated on, the same as getSourceType.
     */
    public int getOperationType() {
        return sourceType;
    }

    public void setOperationType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * What the operation does: 1 copy, 2 move, 3 compress, 4 extract, 6 delete, 7 recycle, ...
     */
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setOperationKind(int kind) {
        this.kind = kind;
    }

    /**
     * The bundle id of the model on screen where the selection was made.
     */
    public long getSourceModelId() {
        return sourceModelId;
    }

    public void setSourceModelId(long sourceModelId) {
        this.sourceModelId = sourceModelId;
    }

    public long getTargetModelId() {
        return targetModelId;
    }

    public void setTargetModelId(long targetModelId) {
        this.targetModelId = targetModelId;
    }

    /**
     * The model type of the source (256 local, 9472 apps, ...), which ModelProvider.getModel
     * takes.
     */
    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSelected(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Returns the int source type, not the long sourceModelId.
     */
    public int getSrcModelId() {
        return sourceType;
    }

    public int getModelType() {
        return sourceType;
    }

    public int getOperationCode() {
        return sourceType;
    }

    public int getAction() {
        return targetType;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    /**
     * Returns targetType, not the long targetModelId.
     */
    public int getDestModelId() {
        return targetType;
    }

    public int getTargetModelType() {
        return targetType;
    }

    public int getSourceMode() {
        return sourceMode;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public int getTargetMode() {
        return targetMode;
    }

    public void setTargetMode(int targetMode) {
        this.targetMode = targetMode;
    }

    /**
     * The same state as getState, which the progress items read.
     */
    public int getMode() {
        return state;
    }

    /**
     * 2 when items are addressed by their file_id property, 1 when by path.
     */
    public int getSourceIdMode() {
        return listMode;
    }

    public void setSourceIdMode(int sourceIdMode) {
        this.listMode = sourceIdMode;
    }

    public int getTargetIdMode() {
        return targetIdMode;
    }

    public void setTargetIdMode(int targetIdMode) {
        this.targetIdMode = targetIdMode;
    }

    public FileInfo getDestination() {
        return destination;
    }

    public void setDestination(FileInfo destination) {
        this.destination = destination;
    }

    public FileInfo getTargetFolder() {
        return destination;
    }

    public void setTargetFile(FileInfo destination) {
        this.destination = destination;
    }

    public void setDestinationPath(String targetPath) {
        this.targetPath = targetPath;
    }

    /**
     * Returns targetPath, the destination, not sourcePath.
     */
    public String getPath() {
        return targetPath;
    }

    public List getSelectedIndices() {
        return positions;
    }

    public void setPositions(List positions) {
        this.positions = positions;
    }

    public void setIndices(List positions) {
        this.positions = positions;
    }

    public List getItems() {
        return sourceFiles;
    }

    public void setItems(List files) {
        sourceFiles = files;
    }

    public List getSourceItems() {
        return sourceFiles;
    }

    /**
     * The files held back by checkConflict until the user decides.
     */
    public List getPendingItems() {
        return conflictFiles;
    }

    /**
     * The existing targets that checkConflict paired with the held back files.
     */
    public List getMergeTargets() {
        return conflictTargets;
    }

    public List getLinkedItems() {
        return conflictTargets;
    }

    public List getExtraChildren() {
        return conflictFiles;
    }

    public void setChildItems(List childItems) {
        this.sourceFiles = childItems;
    }

    public int getCalcMode() {
        return calcMode;
    }

    public void setCalcMode(int calcMode) {
        this.calcMode = calcMode;
    }

    /**
     * The same state as getState: 0 running, 1 finished with failures, 2 done, 3 cancelled.
     */
    public int getStatus() {
        return state;
    }

    public void setStatus(int state) {
        this.state = state;
    }

    public int getResult() {
        return state;
    }

    public int getResultCode() {
        return state;
    }

    public void setResult(int state) {
        this.state = state;
    }

    /**
     * The items that failed, or null when none has.
     */
    public List getError() {
        return failedItems;
    }

    /**
     * Synchronized on the task, and the first call creates the list; addFailedItem and markFailed
     * delegate here, so every failure goes through this one lock.
     */
    public synchronized void addFailed(FileInfo item) {
        if (failedItems == null) {
            failedItems = new ArrayList();
        }
        failedItems.add(item);
    }

    public void addFailedItem(FileInfo item) {
        addFailed(item);
    }

    public void markFailed(FileInfo item) {
        addFailed(item);
    }

    public void addResult(FileInfo item) {
        // Locks on the list itself, which is a different lock from the one addFailed uses.
        synchronized (resultItems) {
            resultItems.add(item);
        }
    }

    public List getResultItems() {
        // Returns the live list, not a copy.
        return resultItems;
    }

    public int getDoneCount() {
        return finishedCount.get();
    }

    public int getProcessedCount() {
        return finishedCount.get();
    }

    public void incrementDoneCount() {
        finishedCount.incrementAndGet();
    }

    public void incrementFinished() {
        finishedCount.incrementAndGet();
    }

    public void increaseFinishedCount() {
        finishedCount.incrementAndGet();
    }

    public void setCompletedCount(int count) {
        finishedCount.set(count);
    }

    public void setProgressCount(int count) {
        finishedCount.set(count);
    }

    public void addProgress(long count) {
        processedSize.addAndGet(count);
    }

    public void addProcessedBytes(long count) {
        processedSize.addAndGet(count);
    }

    public void addProgressSize(long count) {
        processedSize.addAndGet(count);
    }

    public void setProgressSize(long size) {
        processedSize.set(size);
    }

    public long getProgress() {
        return processedSize.get();
    }

    public void setProgress(long size) {
        processedSize.set(size);
    }

    public void setDoneSize(long size) {
        doneSize.set(size);
    }

    public long getMax() {
        return totalSize;
    }

    public void setMax(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTimeLeft() {
        return remainingTime;
    }

    public void setChildCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setItemCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public void setSelectedCount(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public String getCurrentName() {
        return currentName;
    }

    public void setCurrentName(String currentName) {
        this.currentName = currentName;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setCurrentDirectory(String currentPath) {
        this.currentPath = currentPath;
    }

    public void setCurrentDir(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getArchiveName() {
        return targetName;
    }

    public void setFileName(String targetName) {
        this.targetName = targetName;
    }

    public void setRenamedName(String targetName) {
        this.targetName = targetName;
    }

    public void setDisplayName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String description) {
        this.description = description;
    }

    public int getCopyMode() {
        return copyMode;
    }

    public void setCopyMode(int copyMode) {
        this.copyMode = copyMode;
    }

    public void setFlagType(int flagType) {
        this.flagType = flagType;
    }

    public void setRemoteFlag(int remoteFlag) {
        this.remoteFlag = remoteFlag;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean isBatch() {
        return batch;
    }

    public void setBatch(boolean batch) {
        this.batch = batch;
    }

    public void setCreatedFolder(boolean createdFolder) {
        this.createdFolder = createdFolder;
    }

    public void setRenamed(boolean renamed) {
        this.renamed = renamed;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getOptions() {
        return options;
    }

    public void setOptions(int options) {
        this.options = options;
    }

    public int getConflictMode() {
        return conflictMode;
    }

    public void setConflictMode(int conflictMode) {
        this.conflictMode = conflictMode;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public int getStorageType() {
        return storageType;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }
}
