/*
 * Schedules downloads: at most maxTasks DownloadTask objects run at once in activeTasks, and the
 * rest wait in waitingTasks, first in, first out. addTask starts or queues each task. The
 * CompletionListener built in initialize removes a finished task and starts the head of the queue,
 * so slots free up only through completion, pauseTask or cancelTask. Construction calls
 * initialize, which opens the saved-task DAO and saves unfinished tasks as paused. The save
 * directory, thread count and retry flag are read only when a task is created, so their setters
 * affect later tasks only.
 */
package com.download.task;

import android.content.Context;

import com.evtara.core.FileNameUtils;
import com.evtara.db.dao.DownloadedTableDao;
import com.evtara.db.model.DownloadItem;
import com.evtara.core.listener.CompletionListener;
import com.evtara.core.listener.DeleteListener;
import com.evtara.core.listener.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {
    private Context context;
    private ThreadPoolExecutor executor;
    /**
     * Both lists hold DownloadTask objects and are changed both by the public methods and by
     * onCompletion, which runs from a task's MessageHandler.
     */
    private ArrayList activeTasks = new ArrayList();
    private ArrayList waitingTasks = new ArrayList();
    private int maxTasks = 3;
    private int threadCount = 3;
    private DownloadedTableDao taskDatabase;
    private String saveDir = null;
    private boolean retryOnNetwork = true;
    private TaskListener listener;
    private CompletionListener completionListener;

    public DownloadManager(Context context) {
        this.context = context;
        initialize(context);
    }

    /**
     * Tasks are matched by comparing the task id with getKey. A new DownloadTask is built first,
     * so even a call that returns early has created one. Example with maxTasks 3: three tasks
     * running, a fourth call queues its task; when one finishes, onCompletion starts the queued
     * one and three are running again.
     */
    private void addTask(DownloadItem task) {
        DownloadTask downloadTask = createTask(task);
        // A taskId that is already active is not started again while it runs. A paused or failed
        // one leaves the active list, so the new task takes its place.
        for (Iterator activeIterator = activeTasks.iterator(); activeIterator.hasNext(); ) {
            DownloadTask item = (DownloadTask) activeIterator.next();
            if (item.getKey().equals(task.getTaskId())) {
                if (!item.isStopped()) {
                    return;
                }
                // Removing through the iterator and then breaking keeps the iteration valid; the
                // stale task object is dropped, not restarted.
                activeIterator.remove();
                break;
            }
        }
        // Once the active list is full, the new task is queued.
        if (activeTasks.size() >= maxTasks) {
            // notifyQueued saves status 1 and fires onQueued before the duplicate check. A task
            // already waiting is therefore saved and reported again, but its first DownloadTask
            // stays in the queue and the new one is discarded.
            downloadTask.notifyQueued();
            boolean existed = false;

            for (Iterator waitingIterator = waitingTasks.iterator(); waitingIterator.hasNext(); ) {
                DownloadTask item = (DownloadTask) waitingIterator.next();
                if (item.getKey().equals(task.getTaskId())) {
                    existed = true;
                    break;
                }
            }

            if (!existed) {
                waitingTasks.add(downloadTask);
            }
        } else {
            // start saves status 3 and launches the worker thread; the task holds its slot from
            // here until onCompletion, pauseTask or cancelTask removes it.
            downloadTask.start();
            activeTasks.add(downloadTask);
        }
    }


    private DownloadTask createTask(DownloadItem taskInfo) {
        // Each task takes the current thread count, save directory, retry flag and both listeners.
        // Later changes do not reach existing tasks, except the listener through setListener.
        DownloadTask task = new DownloadTask(context,taskInfo, threadCount, saveDir, retryOnNetwork);
        task.setListener(listener);
        task.setCompletionListener(completionListener);
        return task;
    }

    /**
     * Restored tasks are not started and hold no active slot. One left running by a killed
     * process is saved as paused, as stopAll does, so a tap on its row starts it again.
     */
    private void restoreTasks() {
        // On a repeat call to initialize, this stops the running tasks and the next line forgets
        // them; waitingTasks is left as it is.
        stopAll();
        activeTasks = new ArrayList();
        ArrayList list = taskDatabase.listUnfinished();
        if (list.size() > 0) {
            int size = list.size();

            for (int i = 0; i < size; ++i) {
                DownloadItem taskInfo = (DownloadItem) list.get(i);
                DownloadTask task = createTask(taskInfo);
                // Items already at status 6 or 7 are left alone. The rest are saved as 6 through
                // stop, which also clears a saved notification index and posts its removal. The
                // DownloadTask built here is discarded afterwards.
                if (!task.isStopped()) {
                    task.stop();
                }
            }
        }

    }

    /**
     * Always returns 1. The task key is the id that setId gets, newly generated.
     */
    public int createAndAddTask(String createTime, String url, String filename) {
        DownloadItem item = new DownloadItem();
        // totalSize starts at 1 until the worker stores the real content length. The path set
        // below is replaced at merge time by resolveFilePath, which asks FileNameUtils for a
        // unique name.
        item.setCompleteSize(0L);
        item.setTotalSize(1L);
        item.setUrl(url);
        item.setCreateTime(createTime);
        // Status 3 matches what start saves; addTask changes it to 1 if the task has to wait.
        item.setStatus(3);
        item.setId(FileNameUtils.generateId());
        String filePath = saveDir + File.separator + filename;
        item.setPath(filePath);
        item.setFileName(filename);
        addTask(item);
        return 1;
    }

    public void stopAll() {
        // Tasks stay in activeTasks after stop and keep their slots; a later addTask for the same
        // id finds status 6 and replaces the entry.
        int size = activeTasks.size();

        for (int i = 0; i < size; ++i) {
            DownloadTask task = (DownloadTask) activeTasks.get(i);
            task.stop();
        }

    }

    /**
     * Checked only when a task is added. Lowering it stops nothing, and raising it starts no
     * waiting task until the next completion promotes one.
     */
    public void setMaxTasks(int maxTasks) {
        this.maxTasks = maxTasks;
    }

    public void initialize(Context context) {
        // Each part is built only while null, so repeat calls keep the executor, DAO and listener,
        // but restoreTasks runs on every call.
        if (executor == null) {
            executor = new ThreadPoolExecutor(5, 5, 30L, TimeUnit.SECONDS, new ArrayBlockingQueue(2000));
        }

        if (taskDatabase == null) {
            taskDatabase = new DownloadedTableDao(context);
        }

        if (completionListener == null) {
            completionListener = new CompletionListener() {
                @Override
                public void onCompletion(DownloadItem item) {
                    // Runs from the finished task's MessageHandler, after its
                    // TaskListener.onCompleted. Breaking right after remove keeps the iterator
                    // from advancing over a changed list.
                    Iterator activeIterator = activeTasks.iterator();

                    DownloadTask task;
                    while (activeIterator.hasNext()) {
                        task = (DownloadTask) activeIterator.next();
                        if (task.getKey().equals(item.getTaskId())) {
                            activeTasks.remove(task);
                            break;
                        }
                    }

                    // a finished slot lets the next waiting task start
                    if (waitingTasks.size() > 0) {
                        // Exactly one waiting task is started per completion, whether or not the
                        // finished task was found in activeTasks.
                        task = (DownloadTask) waitingTasks.remove(0);
                        activeTasks.add(task);
                        task.start();
                    }

                }
            };
        }

        restoreTasks();
    }

    public void deleteTask(DownloadItem task, boolean deleteLocal, boolean cancelRunning, DeleteListener listener) {
        // cancel runs before the database row is deleted; the worker notices the flag on its next
        // poll.
        if (cancelRunning) {
            cancelTask(task.getTaskId());
        }
        taskDatabase.deleteByTaskId(task.getTaskId());

        // Only the file at task.getPath() is removed here; part files and block rows are not
        // touched. The listener hears nothing when deleteLocal is false or the file is absent, and
        // the failure callback always gets code 0.
        File file = new File(task.getPath());
        if(deleteLocal && file.exists()) {
            boolean delete = file.delete();
            if (listener != null) {
                if (delete) {
                    listener.onDeleted(task);
                } else {
                    listener.onDeleteFailed(task, 0);
                }
            }
        }

    }

    public void setListener(TaskListener listener) {
        // Only active tasks get the new listener. Waiting tasks keep the listener they were
        // created with, also after being promoted.
        this.listener = listener;
        int size = activeTasks.size();

        for (int i = 0; i < size; ++i) {
            DownloadTask task = (DownloadTask) activeTasks.get(i);
            task.setListener(listener);
        }

    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public void setRetryOnNetwork(boolean retryOnNetwork) {
        this.retryOnNetwork = retryOnNetwork;
    }

    public void clearListener() {
        // Waiting tasks still hold the old listener and will call it once they start.
        int size = activeTasks.size();

        for (int i = 0; i < size; ++i) {
            DownloadTask task = (DownloadTask) activeTasks.get(i);
            task.setListener((TaskListener) null);
        }

        listener = null;
    }

    public void setThreadCount(int threadCount) {
        // Used by tasks created after the call; each task splits its file into this many blocks.
        // With 0, the worker's division throws and the task is saved as failed.
        this.threadCount = threadCount;
    }

    public void restoreTask(String taskId) {
        // Rebuilds the task from its saved row and passes it through addTask, so a paused or
        // failed entry in activeTasks is replaced, and the worker reuses the saved block rows.
        DownloadItem item = taskDatabase.findByTaskId(taskId);
        addTask(item);
    }

    /**
     * The tasks saved with any status but 5 (finished).
     */
    public ArrayList getItems() {
        return taskDatabase.listUnfinished();
    }

    public ArrayList getCompletedTasks() {
        return taskDatabase.listErrored();
    }

    public void pauseTask(String taskId) {
        // Walking backwards keeps the index valid after remove. The freed slot is not given to a
        // waiting task; the next addTask or completion uses it.
        int size = activeTasks.size();

        for (int i = size - 1; i >= 0; --i) {
            DownloadTask task = (DownloadTask) activeTasks.get(i);
            if (task.getKey().equals(taskId)) {
                task.stop();
                activeTasks.remove(i);
                break;
            }
        }

    }

    /**
     * cancel() makes the worker cancel its part threads. A matching waiting task is dropped, and
     * none is promoted.
     */
    public void cancelTask(String taskId) {
        // Each loop stops at its first match, so a duplicated id loses at most one entry per list.
        int size = activeTasks.size();

        for (int i = size - 1; i >= 0; --i) {
            DownloadTask task = (DownloadTask) activeTasks.get(i);
            if (task.getKey().equals(taskId)) {
                task.cancel();
                activeTasks.remove(i);
                break;
            }
        }

        for (int i = waitingTasks.size() - 1; i >= 0; --i) {
            DownloadTask task = (DownloadTask) waitingTasks.get(i);
            if (task.getKey().equals(taskId)) {
                waitingTasks.remove(i);
                break;
            }
        }

    }
}
