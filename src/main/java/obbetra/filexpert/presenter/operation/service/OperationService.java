/*
 * Runs file operations requested through start intents, each naming an operation type and usually
 * a task id. onStartCommand turns the type into a Callable through OperationIntents and queues it
 * on an executor kept per task id, which is created on the first request for that id. Types 10 and
 * 11 instead run at once on an Rx IO thread, while 35 and 36 go to one of two lazily made
 * single-thread executors shared by all tasks. Types 100 and 101 tear down a task's executor, 102
 * stops the service when no task executor remains, and onDestroy shuts every executor down.
 */
package obbetra.filexpert.presenter.operation.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import obbetra.filexpert.presenter.operation.service.paste.OperationIntents;

public class OperationService extends Service {
    /**
     * Maps a task id to the ExecutorService running that task's work. It is touched only from the
     * lifecycle callbacks, which Android calls on the main thread.
     */
    private ArrayMap pools = null;

    /**
     * Serial executor for type 35, made on first use.
     */
    private ExecutorService singlePool = null;

    /**
     * Single-thread scheduled executor for type 36, made on first use; tasks are submitted without
     * any delay.
     */
    private ExecutorService scheduledPool = null;

    private ExecutorService createExecutor(int operationType) {
        ExecutorService executor;
        // Types 2 and 16 run one request at a time in submission order; every other type gets a
        // cached pool, so requests of one task can run in parallel.
        switch (operationType) {
            case 2:
            case 16:
                executor = Executors.newSingleThreadExecutor();
                break;
            default:
                executor = Executors.newCachedThreadPool();
                break;
        }
        return executor;
    }

    private void runOnIo(Intent intent) {
        Observable.just(intent).observeOn(Schedulers.io()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                try {
                    // Parsed and run right here on the IO thread, outside any task pool, so types
                    // 100 and 101 do not reach it; an exception is printed and dropped.
                    OperationIntents.parseFolderOnlyTask(intent).call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitToPool(Intent intent, int operationType, Callable callable) {
        // A missing id gives -1, so all such requests share one pool.
        int taskId = intent.getIntExtra("operation_id", -1);
        ExecutorService pool;
        // The pool kind is fixed by the first request for an id. For example, if the first request
        // came as type 2, a later type 1 request with the same id still runs on that single
        // thread.
        if (this.pools.containsKey(taskId)) {
            pool = (ExecutorService) this.pools.get(taskId);
        } else {
            pool = createExecutor(operationType);
            this.pools.put(taskId, pool);
        }
        // A mapped pool is shut down only after onDestroy, and a request reaching it then is
        // dropped without notice.
        if (!pool.isShutdown()) {
            pool.submit(callable);
        }
    }

    private void runOnIoQueue(Intent intent) {
        Observable.just(intent).observeOn(Schedulers.io()).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent intent) {
                try {
                    OperationIntents.parseMediaQueueTask(intent).call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void submitScheduled(Intent intent) {
        if (this.scheduledPool == null) {
            this.scheduledPool = Executors.newSingleThreadScheduledExecutor();
        }
        Callable task = OperationIntents.parseCutConflictTask(intent);
        // One shared thread, so type 36 tasks from all task ids run one after another.
        this.scheduledPool.submit(task);
    }

    private void submitSingle(Intent intent) {
        if (this.singlePool == null) {
            this.singlePool = Executors.newSingleThreadExecutor();
        }
        Callable task = OperationIntents.parseCutConflictCheckTask(intent);
        // One shared thread, so type 35 tasks from all task ids run in the order they arrive.
        this.singlePool.submit(task);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here, before any onStartCommand, which relies on it being non-null.
        this.pools = new ArrayMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses shutdown, not shutdownNow, so tasks already queued still run to the end; the map
        // itself is not cleared.
        if (this.singlePool != null) {
            this.singlePool.shutdown();
        }
        if (this.scheduledPool != null) {
            this.scheduledPool.shutdown();
        }
        Observable.from(this.pools.values()).subscribe(new Action1<ExecutorService>() {
            @Override
            public void call(ExecutorService executorService) {
                Log.e("OperationService", "destroy mOperationPools");
                executorService.shutdown();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int pasteType = -1;
        Callable task = null;
        // Android can restart a service under the default sticky mode returned at the end with a
        // null intent; in that case nothing runs.
        if (intent != null) {
            pasteType = intent.getIntExtra("operation_type", -1);
            // Types 10, 11, 35 and 36 start their own work and leave task null; types not listed,
            // such as 4 or 7, do nothing.
            switch (pasteType) {
                case 1:
                    task = OperationIntents.parseCopyTask(intent);
                    break;
                case 2:
                    task = OperationIntents.parseMoveTask(intent);
                    break;
                case 3:
                    task = OperationIntents.parseCreateTask(intent);
                    break;
                case 5:
                    task = OperationIntents.parseProcessDeleteTask(intent);
                    break;
                case 6:
                    task = OperationIntents.parseWipeTask(intent);
                    break;
                case 8:
                    task = OperationIntents.parseTransferConflictTask(intent);
                    break;
                case 9:
                    task = OperationIntents.parseSingleFileTask(intent);
                    break;
                case 10:
                    runOnIo(intent);
                    break;
                case 11:
                    runOnIoQueue(intent);
                    break;
                case 12:
                    task = OperationIntents.parseFileDeleteTask(intent);
                    break;
                case 13:
                    task = OperationIntents.parseCleanupTask(intent);
                    break;
                case 14:
                    task = OperationIntents.parseCopyPathTask(intent);
                    break;
                case 15:
                    task = OperationIntents.parseResumeTransferTask(intent);
                    break;
                case 16:
                    task = OperationIntents.parseConflictIdTask(intent);
                    break;
                case 17:
                    task = OperationIntents.parseDeleteLabelTask(intent);
                    break;
                case 18:
                    task = OperationIntents.parseMoveConflictTask(intent);
                    break;
                case 19:
                    task = OperationIntents.parseLocalMoveTask(intent);
                    break;
                case 20:
                    task = OperationIntents.parseSourceOnlyTask(intent);
                    break;
                case 21:
                    task = OperationIntents.parseDeleteFileIdTask(intent);
                    break;
                case 22:
                    task = OperationIntents.parseCopyFolderFlagTask(intent);
                    break;
                case 23:
                    task = OperationIntents.parseNetTransferTask(intent);
                    break;
                case 24:
                    // a paste into an FTP folder from elsewhere uploads through the target's copyTo
                    task = OperationIntents.parseSyncNetTransferTask(intent);
                    break;
                case 25:
                    task = OperationIntents.parseSyncTransferTask(intent);
                    break;
                case 26:
                    task = OperationIntents.parseSyncTask(intent);
                    break;
                case 27:
                    task = OperationIntents.parseCancelTask(intent);
                    break;
                case 28:
                    task = OperationIntents.parseSourceTask(intent);
                    break;
                case 29:
                    task = OperationIntents.parseCopyFolderTask(intent);
                    break;
                case 30:
                    task = OperationIntents.parseFolderTask(intent);
                    break;
                case 32:
                    task = OperationIntents.parseBaseDeleteTask(intent);
                    break;
                case 35:
                    submitSingle(intent);
                    break;
                case 36:
                    submitScheduled(intent);
                    break;
                case 37:
                    // FTP to FTP: the server copies within the account
                    task = OperationIntents.parseBatchCopyTask(intent);
                    break;
                case 100:
                case 101:
                    int taskId = intent.getIntExtra("operation_id", -1);
                    // Removed before shutdownNow, so a later request with the same id builds a
                    // fresh pool; shutdownNow interrupts running work and discards queued tasks.
                    ExecutorService executorService = (ExecutorService) this.pools.remove(taskId);
                    if (executorService != null) {
                        executorService.shutdownNow();
                        System.gc();
                        break;
                    }
                    break;
                case 102:
                    // Counts only per-task pools; the shared single and scheduled executors and
                    // any Rx work do not keep the service alive here.
                    if (this.pools.size() <= 0) {
                        stopSelf();
                        break;
                    }
                    break;
            }
            // Only a parsed Callable reaches a task pool, picked by operation_id and created from
            // this same type if new.
            if (task != null) {
                submitToPool(intent, pasteType, task);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
