/*
 * Downloads one URL in threadCount parallel ranges and joins them into one file. start runs an
 * inner DownloadThread once. That thread reads the content length and splits it into blocks kept
 * in DownloadingTableDao, so a later task with the same id picks up each block's saved size. It
 * then runs one part thread per block and polls them every 500 ms for progress until all finish or
 * the paused flag is set. Status reaches the database through setStatus, while listener callbacks
 * and event-bus posts keyed by the notification index go through MessageHandler message codes 3 to
 * 7. After a full download the parts are concatenated, and completionListener tells
 * DownloadManager that the slot is free.
 */
package com.download.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.evtara.core.FileNameUtils;
import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.dao.DownloadingTableDao;
import com.evtara.db.model.DownloadInfo;
import com.evtara.db.model.DownloadItem;
import com.evtara.core.listener.CompletionListener;
import com.evtara.core.listener.TaskListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {

    /**
     * taskDatabase keeps the DownloadItem row; blockDatabase keeps one row per block with its
     * range and saved size.
     */
    private DownloadedTableDao taskDatabase;
    private DownloadingTableDao blockDatabase;
    /**
     * One file per block under saveDir. It stays null until the worker knows the content length,
     * and the merge step checks for that.
     */
    private File[] partFiles;
    private DownloadItem taskInfo;
    private CompletionListener completionListener;
    private Context context;
    private TaskListener listener;
    /**
     * speed in KB per second and percent are written by the worker thread and read by
     * MessageHandler for the callbacks.
     */
    private float speed;
    private float percent;
    private String url;
    private String fileName;
    private String saveDir;
    /**
     * stop, pause and cancel set these flags from other threads and the worker's poll loop reads
     * them, hence volatile. finished is set by the worker once every part reports finished. Only
     * cancel sets deleted, which makes the worker cancel its part threads on exit.
     */
    private volatile boolean paused = false;
    private volatile boolean finished = false;
    private volatile boolean deleted = false;
    /**
     * Sum of the saved complete sizes of all blocks at start; a value reaching totalSize means
     * nothing is left to fetch.
     */
    private long downloadedBytes;
    /**
     * Non-null once start has run, which keeps start from launching a second worker on the same
     * instance.
     */
    private DownloadThread worker;
    private boolean retryOnNetwork;
    private com.download.task.DownloadThread[] workers;
    private int threadCount = 3;
    /**
     * Set when the content length is 0 or less; the worker's finally block then reports a failure.
     */
    private boolean lengthUnknown = false;
    private DownloadTask.MessageHandler handler;

    public DownloadTask(Context context, DownloadItem model, int threadCount, String saveDir, boolean retryOnNetwork) {
        this.context = context;
        this.taskInfo = model;
        this.threadCount = threadCount;
        this.retryOnNetwork = retryOnNetwork;
        this.url = model.getUrl();
        this.fileName = model.getFileName();
        this.saveDir = saveDir;
        this.taskDatabase = new DownloadedTableDao(context);
        this.blockDatabase = new DownloadingTableDao(context);
        // The Handler binds to the looper of the thread constructing this task, so callbacks and
        // the completion hand-off run on that thread.
        this.handler = new DownloadTask.MessageHandler(this);
    }

    private void setStatus(int status) {
        // Saves the whole item, so any size, path or notification index changed since the last
        // save is written too.
        this.taskInfo.setStatus(status);
        this.taskDatabase.save(this.taskInfo);
    }

    private String resolveFilePath() {
        // The unique path is written to the item here but saved only by the next setStatus, which
        // is 5 or 7 after the merge.
        String pathTemplate = saveDir + "/" + fileName;
        String filePath = FileNameUtils.getUniqueFileName(pathTemplate);
        taskInfo.setPath(filePath);
        fileName = FileNameUtils.getFileName(filePath);
        taskInfo.setFileName(fileName);
        return filePath;
    }

    private void notifyStarted() {
        if (this.listener != null) {
            this.listener.onStarted(this.taskInfo);
        }

    }

    private void notifyProgress() {
        if (this.listener != null) {
            this.listener.onProgress(this.taskInfo, this.percent, this.speed);
        }

    }

    private void notifyPaused() {

        if (this.listener != null) {
            this.listener.onPaused(this.taskInfo);
        }

    }

    private void notifyDeleted() {

        if (this.listener != null) {
            this.listener.onDeleted(this.taskInfo);
        }

    }

    private void notifyCompleted() {
        // The TaskListener hears first; DownloadManager's listener then removes this task and may
        // start a waiting one.
        if (this.listener != null) {
            this.listener.onCompleted(this.taskInfo);
        }

        if (this.completionListener != null) {
            this.completionListener.onCompletion(this.taskInfo);
        }

    }

    public void start() {
        // A second call does nothing, even after the worker has ended. Message 3 lets
        // MessageHandler assign a notification index and call onStarted. The worker sends 3 again
        // once the length is known, which calls onStarted a second time without a new index.
        if (this.worker == null) {
            this.setStatus(3);
            this.handler.sendEmptyMessage(3);
            this.worker = new DownloadThread();
            this.worker.start();
        }

    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public String getKey() {
        return this.taskInfo.getTaskId();
    }

    /**
     * True once the task has saved status 6 (paused) or 7 (failed).
     */
    public boolean isStopped() {
        return this.taskInfo.getStatus() == 6 || this.taskInfo.getStatus() == 7;
    }

    public void pause() {
        // Called by the worker when a part thread reports an error while pausing. It saves status
        // 7 and reports through onDeleted, not onPaused.
        this.paused = true;
        this.setStatus(7);
        if (this.listener != null) {
            this.listener.onDeleted(this.taskInfo);
        }


    }

    public void stop() {

        // The worker notices paused within one 500 ms poll, pauses its part threads and exits
        // without merging. Status 6 lets DownloadManager.addTask replace this task. onPaused runs
        // on the caller's thread, not through MessageHandler.
        this.paused = true;
        this.setStatus(6);
        int notificationIndex = this.taskInfo.getNotificationIndex();
        if (notificationIndex != 0) {
            this.taskInfo.setNotificationIndex(0);
            DownloadEventPoster.postRemoved(notificationIndex);
        }

        if (this.listener != null) {
            this.listener.onPaused(this.taskInfo);
        }


    }

    public void notifyQueued() {
        // Status 1 is saved; nothing runs until DownloadManager calls start.
        this.setStatus(1);
        if (this.listener != null) {
            this.listener.onQueued(this.taskInfo);
        }

    }

    public void cancel() {
        // Saves no status and calls no listener. The worker leaves its loop through the paused
        // branch and skips the merge, because finished stays false. Because deleted is set, it
        // then cancels each part thread.
        this.paused = true;
        this.deleted = true;
        int notificationIndex = this.taskInfo.getNotificationIndex();
        if (notificationIndex != 0) {
            this.taskInfo.setNotificationIndex(0);
            DownloadEventPoster.postRemoved(notificationIndex);
        }


    }

    public int getPercent() {
        // Truncates, so 99.9 is reported as 99.
        return (int) this.percent;
    }

    static class MessageHandler extends Handler {
        /**
         * handleMessage works through the task field, which is taken from this reference when the
         * handler is built.
         */
        private final WeakReference taskRef;
        private DownloadTask task;

        public MessageHandler(DownloadTask task) {
            this.taskRef = new WeakReference(task);
            this.task = (DownloadTask) this.taskRef.get();
        }

        @Override
        public void handleMessage(Message msg) {
            // Read once per message. Codes 3 and 5 assign or clear it, codes 4 and 7 only use it,
            // and no event is posted while it is 0.
            int notificationIndex = this.task.taskInfo.getNotificationIndex();
            if (msg.what == 3) {
                if (notificationIndex == 0) {
                    // The counter is static and shared by all tasks: the first start in a process
                    // gets 1001, the next 1002. It starts again at 1000 in each new process.
                    ++DownloadEvent.notificationCounter;
                    this.task.taskInfo.setNotificationIndex(DownloadEvent.notificationCounter);
                    DownloadEventPoster.postCompleted(DownloadEvent.notificationCounter, this.task.taskInfo.getUrl());
                }
                this.task.notifyStarted();
            } else {
                if (msg.what == 6) { // if paused
                    if (notificationIndex != 0) {
                        this.task.taskInfo.setNotificationIndex(0);
                        DownloadEventPoster.postRemoved(notificationIndex);
                    }

                    this.task.notifyPaused();
                } else if (msg.what == 4) {
                    if (notificationIndex != 0) {
                        // Posts only while an index is assigned, using the percent as truncated by
                        // getPercent.
                        DownloadEventPoster.postProgress(notificationIndex, this.task.getPercent());
                    }

                    this.task.notifyProgress();
                } else if (msg.what == 7) {
                    if (notificationIndex != 0) {
                        // Failure posts code 8 but leaves the index set, unlike codes 5 and 6.
                        DownloadEventPoster.postFailed(notificationIndex, this.task.taskInfo.getUrl());
                    }

                    this.task.notifyDeleted();
                } else if (msg.what == 5) {
                    if (notificationIndex != 0) {
                        // Clears the index before posting code 6, and only then calls
                        // notifyCompleted, which frees the manager's slot.
                        this.task.taskInfo.setNotificationIndex(0);
                        DownloadEventPoster.postPaused(notificationIndex);
                    }
                    this.task.notifyCompleted();
                }

            }
        }
    }

    private class DownloadThread extends Thread {
        private DownloadThread() {
        }

        @Override
        public void run() {
            try {
                File dir = new File(DownloadTask.this.saveDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                URL downloadUrl = new URL(DownloadTask.this.url);
                // This connection is used only to read the length. getContentLength sends the
                // request and returns -1 when the server gives no length or the length exceeds
                // Integer.MAX_VALUE, which leads to the lengthUnknown path.
                HttpURLConnection connection = (HttpURLConnection) downloadUrl.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Connection", "Keep-Alive");
                int totalSize = connection.getContentLength();
                connection.disconnect();
                if (totalSize > 0) {
                    DownloadTask.this.taskInfo.setTotalSize((long) (totalSize > 0 ? totalSize : 0));
                    // The item is saved with the real size before any block is planned.
                    DownloadTask.this.taskDatabase.save(DownloadTask.this.taskInfo);
                    // threadCount must be at least 1; with 0 this throws and the catch saves
                    // status 7. Example with 1000 bytes and 3 threads: blockSize is 333, and the
                    // blocks are 0 to 332, 333 to 665, and 666 to 1000, the last one running to
                    // totalSize to take the remainder.
                    int blockSize = totalSize / DownloadTask.this.threadCount;
                    DownloadTask.this.partFiles = new File[DownloadTask.this.threadCount];
                    // This is the second start message; when it is handled, the index from the
                    // first one is already set, so only onStarted repeats.
                    DownloadTask.this.handler.sendEmptyMessage(3);
                    DownloadTask.this.workers = new com.download.task.DownloadThread[DownloadTask.this.threadCount];

                    // Each pass names a part file that includes the task id, so two tasks with the
                    // same file name keep separate parts, then loads or creates the row for that
                    // block.
                    for (int threadIndex = 0; threadIndex < DownloadTask.this.threadCount; ++threadIndex) {
                        //get part file
                        DownloadTask.this.partFiles[threadIndex] = new File(DownloadTask.this.saveDir + "/" + DownloadTask.this.fileName + DownloadTask.this.taskInfo.getTaskId() + ".part" + String.valueOf(threadIndex));
                        int startIndex = threadIndex * blockSize;
                        int endIndex = threadIndex + 1 != DownloadTask.this.threadCount ? (threadIndex + 1) * blockSize - 1 : totalSize;

                        //get block from database
                        DownloadInfo block = DownloadTask.this.blockDatabase.findByTaskIdAndThread(DownloadTask.this.taskInfo.getTaskId(), threadIndex);
                        // A saved block keeps its stored range. The computed start and end are
                        // used only for a new row, so a task that picks up old blocks follows
                        // their original split.
                        if (block == null) {
                            // no saved block yet: create one and save it to the database
                            block = new DownloadInfo(DownloadTask.this.taskInfo.getTaskId(), threadIndex, startIndex, endIndex, 0, DownloadTask.this.url);
                            DownloadTask.this.blockDatabase.save(block);
                        }
                        // add downloaded size
                        DownloadTask.this.downloadedBytes += (long) block.getCompleteSize();

                        // create worker
                        com.download.task.DownloadThread partThread = new com.download.task.DownloadThread(DownloadTask.this.context, DownloadTask.this.threadCount, block, DownloadTask.this.partFiles[threadIndex]);
                        // set name
                        partThread.setName("thread" + (threadIndex + 1));

                        // Part threads are only built here; they start below, and only if bytes
                        // remain.
                        DownloadTask.this.workers[threadIndex] = partThread;
                    }

                    // When the saved blocks already cover totalSize, no part thread runs. workers
                    // is cleared, finished is set, and the finally block merges the existing parts
                    // straight away.
                    if (DownloadTask.this.downloadedBytes < (long) totalSize) {
                        // Status 4 is saved once, before the part threads start; startTime is the
                        // base for the speed figure.
                        DownloadTask.this.setStatus(4);
                        long startTime = System.currentTimeMillis();
                        com.download.task.DownloadThread[] startThreads = DownloadTask.this.workers;
                        int startCount = startThreads.length;

                        for (int i = 0; i < startCount; ++i) {
                            com.download.task.DownloadThread partThread = startThreads[i];
                            partThread.start();
                        }

                        while (true) {
                            if (DownloadTask.this.finished) {
                                break;
                            }

                            if (DownloadTask.this.paused) {
                                // Uses the completeSize stored by the previous poll, since the
                                // part threads are not summed again on this path.
                                DownloadTask.this.percent = (float) DownloadTask.this.taskInfo.getCompleteSize() * 100.0F / (float) totalSize;
                                if (DownloadTask.this.workers != null) {
                                    com.download.task.DownloadThread[] pauseThreads = DownloadTask.this.workers;
                                    int pauseCount = pauseThreads.length;

                                    for (int i = 0; i < pauseCount; ++i) {
                                        com.download.task.DownloadThread thread = pauseThreads[i];
                                        if (thread != null) {
                                            thread.pause();
                                        }

                                        // The first part thread reporting an error turns the pause
                                        // into status 7 through pause() and stops the loop, so
                                        // later part threads are not paused.
                                        if (thread.isError()) {
                                            DownloadTask.this.pause();
                                            break;
                                        }
                                    }
                                }
                                // Leaving the loop reaches the return below; the finally block
                                // then skips the merge, because finished is false.
                                break;
                            }

                            com.download.task.DownloadThread[] checkThreads = DownloadTask.this.workers;
                            int checkCount = checkThreads.length;

                            for (int i = 0; i < checkCount; ++i) {
                                com.download.task.DownloadThread partThread = checkThreads[i];
                                // A part thread that reports paused stops the whole task; stop
                                // sets paused, so the next poll takes the branch above.
                                if (partThread.isPaused()) {
                                    DownloadTask.this.stop();
                                    break;
                                }
                            }

                            int downloadedSum = 0;
                            int completedSum = 0;
                            // finished starts true and any unfinished part clears it, so it ends
                            // true only when every part reports finished.
                            DownloadTask.this.finished = true;
                            com.download.task.DownloadThread[] threadsIns = DownloadTask.this.workers;
                            int threadTotal = threadsIns.length;

                            for (int i = 0; i < threadTotal; ++i) {
                                com.download.task.DownloadThread thread = threadsIns[i];
                                downloadedSum += thread.getDownloaded();
                                completedSum += thread.getTaskLength();
                                if (!thread.isFinished()) {
                                    DownloadTask.this.finished = false;
                                }
                            }

                            // Example: completedSum 500 of a totalSize of 1000 gives 50.0 percent.
                            DownloadTask.this.percent = (float) completedSum * 100.0F / (float) totalSize;
                            long now = System.currentTimeMillis();
                            // An interval of zero is replaced by 1 second to avoid dividing by
                            // zero. Example: downloadedSum 2,048,000 bytes after 4 s gives
                            // 2,048,000 / 4 / 1024 = 500 KB/s.
                            float elapsedSeconds = (float) (now - startTime) / 1000.0F == 0.0F ? 1.0F : (float) (now - startTime) / 1000.0F;
                            DownloadTask.this.speed = (float) downloadedSum / elapsedSeconds / 1024.0F;
                            DownloadTask.this.taskInfo.setCompleteSize((long) completedSum);
                            // Message 4 is sent on every poll, so onProgress and the progress
                            // event fire about twice a second.
                            DownloadTask.this.handler.sendEmptyMessage(4);
                            if (DownloadTask.this.finished) {
                                break;
                            }

                            // stop while the mobile network (type 0) is connected and the flag is set
                            ConnectivityManager connectivityManager = (ConnectivityManager) DownloadTask.this.context.getSystemService("connectivity");
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
                            if (networkInfo != null && networkInfo.isConnected() && DownloadTask.this.retryOnNetwork) {
                                // stop only flags the task; the next poll pauses the part threads
                                // and ends the loop.
                                DownloadTask.this.stop();
                            }

                            // An interrupt here throws InterruptedException, which the catch below
                            // treats as a failure with status 7.
                            Thread.sleep(500L);
                        }
                    } else {
                        DownloadTask.this.workers = null;
                        DownloadTask.this.finished = true;
                    }
                    return;
                }

                // A missing length throws nothing, so the catch is skipped and the finally block
                // reports the failure.
                DownloadTask.this.lengthUnknown = true;
            } catch (Exception e) {
                // Any exception, such as a malformed URL or a network error, saves status 7 and
                // sends message 7. The finally block still runs but merges nothing unless finished
                // was already set.
                e.printStackTrace();
                DownloadTask.this.setStatus(7);
                DownloadTask.this.handler.sendEmptyMessage(7);
            } finally {
                if (DownloadTask.this.lengthUnknown) {
                    // This return inside finally ends run before both the merge and the cancel of
                    // part threads.
                    DownloadTask.this.setStatus(7);
                    DownloadTask.this.handler.sendEmptyMessage(7);
                    return;
                }

                // join the part files into the target file
                if (DownloadTask.this.finished && DownloadTask.this.partFiles != null) {
                    boolean merged = false;
                    try {
                        // The file is opened at position 0 and the parts are appended in block
                        // order, so the bytes land in their original order. A part file that does
                        // not exist is skipped.
                        RandomAccessFile output = new RandomAccessFile(DownloadTask.this.resolveFilePath(), "rw");
                        try {
                            byte[] bytes = new byte[20480];

                            for (int i = 0; i < DownloadTask.this.threadCount; ++i) {
                                if (DownloadTask.this.partFiles[i].exists()) {
                                    InputStream input = new FileInputStream(DownloadTask.this.partFiles[i]);

                                    try {
                                        int read;
                                        while ((read = input.read(bytes)) != -1) {
                                            output.write(bytes, 0, read);
                                        }
                                    } finally {
                                        input.close();
                                    }
                                }
                            }
                        } finally {
                            output.close();
                        }
                        merged = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // After a successful merge the block rows are removed so the next run
                    // starts fresh.
                    if (merged) {
                        // The part files are deleted only once all of them are copied, so a
                        // failed merge can run again.
                        for (int i = 0; i < DownloadTask.this.threadCount; ++i) {
                            DownloadTask.this.partFiles[i].delete();
                        }
                        // Status 5 also saves the path and name chosen by resolveFilePath. Message
                        // 5 then clears the index and runs notifyCompleted.
                        DownloadTask.this.setStatus(5);
                        DownloadTask.this.blockDatabase.deleteByTaskId(DownloadTask.this.taskInfo.getTaskId());
                        DownloadTask.this.handler.sendEmptyMessage(5);
                    } else {
                        // A failed merge is reported like a failed download: status 7, then
                        // message 7, which calls onDeleted.
                        DownloadTask.this.setStatus(7);
                        DownloadTask.this.handler.sendEmptyMessage(7);
                    }
                }

                // Only cancel sets deleted. workers is null when the saved blocks were already
                // complete, and then there is nothing to cancel.
                if (DownloadTask.this.deleted && DownloadTask.this.workers != null) {
                    com.download.task.DownloadThread[] threadsIns = DownloadTask.this.workers;
                    int threadTotal = threadsIns.length;

                    for (int i = 0; i < threadTotal; ++i) {
                        com.download.task.DownloadThread partThread = threadsIns[i];
                        partThread.cancel();
                    }
                }
            }
        }
    }
}
