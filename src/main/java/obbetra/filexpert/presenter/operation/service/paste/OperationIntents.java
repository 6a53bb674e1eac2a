/*
 * Builds and decodes the Intents that carry file operations to OperationService. Each start method
 * creates an explicit Intent for OperationService from the shared application context, stores a
 * fixed integer operation_type (or, for deletes, a caller-given one) plus that operation's
 * arguments as extras, and calls startService. Each parse method does the reverse for a received
 * Intent: it reads extras under the same string keys and wraps them in a new task returned as a
 * raw Callable. Absent extras fall back to -1 for operation_id, false for flags, 0 for the label
 * file id and null for strings. The two halves are tied only by these keys and value types, so a
 * change on one side must be matched on the other.
 */
package obbetra.filexpert.presenter.operation.service.paste;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

import obbetra.filexpert.FeApplication;
import obbetra.filexpert.presenter.operation.service.OperationService;
import obbetra.filexpert.presenter.operation.service.transfer.ApkExportTask;
import obbetra.filexpert.presenter.operation.service.transfer.BatchCopyTask;
import obbetra.filexpert.presenter.operation.service.transfer.CloudTransferTask;
import obbetra.filexpert.presenter.operation.service.transfer.CreateFolderTask;
import obbetra.filexpert.presenter.operation.service.transfer.LocalTransferTask;
import obbetra.filexpert.presenter.operation.service.transfer.RemoteCopyTask;
import obbetra.filexpert.presenter.operation.service.transfer.TransferTask;
import obbetra.filexpert.presenter.operation.service.transfer.task.CopyTask;
import obbetra.filexpert.presenter.operation.service.transfer.task.ExtractTask;
import obbetra.filexpert.presenter.operation.service.file.task.BaseTask;
import obbetra.filexpert.presenter.operation.service.file.task.FileTask;
import obbetra.filexpert.presenter.operation.service.file.task.PathTask;
import obbetra.filexpert.presenter.operation.service.file.task.ProcessTask;
import obbetra.filexpert.presenter.operation.service.file.task.RangeTask;
import obbetra.filexpert.presenter.operation.service.file.task.WipeTask;
import obbetra.filexpert.presenter.operation.service.refresh.DirectoryRefreshTask;
import obbetra.filexpert.presenter.operation.service.refresh.MediaQueueTask;
import obbetra.filexpert.presenter.operation.service.transfer2.CleanupTask;
import obbetra.filexpert.presenter.operation.service.transfer2.NetTransferTask;
import obbetra.filexpert.presenter.operation.service.transfer2.ResumeTransferTask;
import obbetra.filexpert.presenter.operation.service.transfer2.ScanTask;
import obbetra.filexpert.presenter.operation.service.transfer2.SingleFileTask;
import obbetra.filexpert.presenter.operation.service.paste.pdf.PdfConvertTask;
import obbetra.filexpert.presenter.operation.service.paste.move.LocalMoveTask;
import obbetra.filexpert.presenter.operation.service.paste.move.MoveTask;
import obbetra.filexpert.presenter.operation.service.paste.copy.NetCopyTask;
import obbetra.filexpert.presenter.operation.service.paste.batch.SyncTask;

/**
 * OperationIntents静态类，其中每个public方法都是一次操作类型，负责实现不同类型操作的postTask.
 */
public class OperationIntents {
    /**
     * Taken once, when the class is first initialized, and reused by every start method both to
     * build the explicit Intent and to call startService. This lets callers start operations
     * without passing a context of their own.
     */
    private final static Context context = FeApplication.getInstance();

    //解析Intent并返回对应的Callable.
    public static Callable parseCancelTask(Intent intent) {
        // Reads only operation_id and passes it to the transfer.task CopyTask. An Intent without
        // that extra still yields a task, built with id -1.
        int operationId = intent.getIntExtra("operation_id", -1);
        intent.getBooleanExtra("is_conflict", false);
        return new CopyTask(operationId);
    }

    /**
     * Builds an ExtractTask from the id and src_path. getStringExtra returns null for a key that
     * was never put, so a sender that omits src_path gives the task a null path.
     */
    public static Callable parseSourceTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        intent.getBooleanExtra("is_conflict", false);
        return new ExtractTask(operationId, srcPath);
    }

    /**
     * Reads the id and both paths but not create_folder or is_conflict, even when the sender put
     * them.
     */
    public static Callable parseCopyFolderTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        // Fully qualified because the simple name CopyTask is already imported for
        // transfer.task.CopyTask. This copy2 class always gets true as its last argument here.
        return new obbetra.filexpert.presenter.operation.service.paste.copy2.CopyTask(operationId, srcPath, desFolderPath, true);
    }

    /**
     * Every extra except operation_id is ignored.
     */
    public static Callable parseFolderTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        return new PdfConvertTask(operationId);
    }

    /**
     * Reads is_cut and is_conflict, each false when absent, and passes them with the id to the
     * paste.copy CopyTask.
     */
    public static Callable parseCutConflictTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isCut = intent.getBooleanExtra("is_cut", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new obbetra.filexpert.presenter.operation.service.paste.copy.CopyTask(operationId, isCut, isConflict);
    }

    /**
     * Reads the same three extras as parseCutConflictTask but builds a NetCopyTask. The five cut
     * senders (startCutOperation, startCutRetryOperation, startCutFolderOperation,
     * startCutSyncOperation, startCutDuplicateOperation) each put is_cut and is_conflict together,
     * so both values arrive as sent.
     */
    public static Callable parseCutConflictCheckTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isCut = intent.getBooleanExtra("is_cut", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new NetCopyTask(operationId, isCut, isConflict);
    }

    /**
     * Reads the full five-extra set. startMoveOperation, startCopyFolderOperation and
     * startMoveFolderOperation put all five, while startCreateFolderOperation puts no is_conflict,
     * so from that sender isConflict arrives as false.
     */
    public static Callable parseCopyTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean createFolder = intent.getBooleanExtra("create_folder", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new TransferTask(operationId, srcPath, desFolderPath, createFolder, isConflict);
    }


    //Post task.
    public static void startClearQueue() {
        // No operation_id is put here, so a parse method applied to this Intent would see -1 as
        // the id.
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 102);
        // startService only hands the Intent to OperationService and returns, so the operation has
        // not run yet when this method returns, and no result comes back to the caller.
        context.startService(intent);
    }

    /**
     * Only the type and id are sent; operationId alone names the operation meant.
     */
    public static void startCancelOperation(int operationId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 10);
        intent.putExtra("operation_id", operationId);
        context.startService(intent);
    }

    public static void startSourceOperation(int operationId, String srcPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 20);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        context.startService(intent);
    }

    /**
     * Unlike the other senders, the operation_type is the deleteType argument rather than a fixed
     * code, so the caller picks which type the service sees. parseProcessDeleteTask,
     * parseFileDeleteTask, parseWipeTask and parseBaseDeleteTask each read just operation_id and
     * del_path, which is exactly what this sender puts.
     */
    public static void startDeleteOperation(int operationId, String delPath, int deleteType) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", deleteType);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("del_path", delPath);
        context.startService(intent);
    }

    /**
     * del_label_file_id goes in through the long overload of putExtra and parseDeleteLabelTask
     * reads it with getLongExtra. Both sides must keep the long type, because a typed getter on a
     * value of another type returns its default, here 0.
     */
    public static void startDeleteLabelOperation(int operationId, String delPath, long delLabelFileId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 17);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("del_path", delPath);
        intent.putExtra("del_label_file_id", delLabelFileId);
        context.startService(intent);
    }

    /**
     * Example: startCopyOperation(5, "/a", "/b") sends operation_type 14, operation_id 5, src_path
     * "/a" and des_folder_path "/b". create_folder and is_conflict are not put, so a parser that
     * reads them gets false for both.
     */
    public static void startCopyOperation(int operationId, String srcPath, String desFolderPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 14);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        context.startService(intent);
    }

    /**
     * Same extras as startCopyOperation plus create_folder, without is_conflict.
     * parseCopyFolderFlagTask reads exactly this set.
     */
    public static void startCreateFolderOperation(int operationId, String srcPath, String desFolderPath,
                                                  boolean createFolder) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 22);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("create_folder", createFolder);
        context.startService(intent);
    }

    /**
     * Puts the full set read by parseCopyTask, parseMoveTask and parseCreateTask.
     */
    public static void startMoveOperation(int operationId, String srcPath, String desFolderPath,
                                          boolean createFolder, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 1);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("create_folder", createFolder);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * No destination is put, so a parser reading des_folder_path would get null.
     */
    public static void startSourceConflictOperation(int operationId, String srcPath, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 28);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Only the id and the conflict flag are sent, the same shape as startRetryOperation.
     */
    public static void startConflictOperation(int operationId, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 16);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * The five cut senders put the same three extras and differ only in operation_type.
     */
    public static void startCutOperation(int operationId, boolean isCut, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 25);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_cut", isCut);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Builds an ApkExportTask from the id and src_path; is_conflict is not read.
     */
    public static Callable parseSourceOnlyTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        return new ApkExportTask(operationId, srcPath);
    }

    /**
     * Id-only, like startCancelOperation, startPauseOperation, startResumeOperation and
     * startRemoveOperation.
     */
    public static void startUndoOperation(int operationId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 11);
        intent.putExtra("operation_id", operationId);
        context.startService(intent);
    }

    /**
     * Same extras as startDeleteByPathOperation; only the operation_type differs.
     */
    public static void startDeleteCacheOperation(int operationId, String delPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 6);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("del_path", delPath);
        context.startService(intent);
    }

    /**
     * Uses the src_path and des_folder_path keys, the same shape as startCopyOperation,
     * startLinkOperation, startSyncOperation and startDuplicateOperation, so only operation_type
     * tells these five apart.
     */
    public static void startRenameOperation(int operationId, String srcPath, String desFolderPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 9);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        context.startService(intent);
    }

    /**
     * Puts the id, both paths and is_conflict, with no create_folder, the same shape as
     * startMoveConflictOperation, startSyncConflictOperation and startDuplicateConflictOperation.
     * parseTransferConflictTask, parseResumeTransferTask, parseCleanupTask, parseMoveConflictTask
     * and parseLocalMoveTask read exactly this set.
     */
    public static void startCopyConflictOperation(int operationId, String srcPath, String desFolderPath,
                                                  boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 8);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Puts the same five extras as startMoveOperation and startMoveFolderOperation, under its own
     * operation_type.
     */
    public static void startCopyFolderOperation(int operationId, String srcPath, String desFolderPath,
                                                boolean createFolder, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 2);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("create_folder", createFolder);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Id and conflict flag only; parseConflictIdTask reads exactly these two.
     */
    public static void startRetryOperation(int operationId, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 27);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Cut variant with the is_cut and is_conflict pair.
     */
    public static void startCutRetryOperation(int operationId, boolean isCut, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 37);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_cut", isCut);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Builds a DirectoryRefreshTask from operation_id alone.
     */
    public static Callable parseFolderOnlyTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        return new DirectoryRefreshTask(operationId);
    }

    /**
     * Id-only sender; the target operation is named solely by operationId.
     */
    public static void startPauseOperation(int operationId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 30);
        intent.putExtra("operation_id", operationId);
        context.startService(intent);
    }

    /**
     * Sends the id and del_path only, the shape the single-path delete parsers read.
     */
    public static void startDeleteByPathOperation(int operationId, String delPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 12);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("del_path", delPath);
        context.startService(intent);
    }

    /**
     * Same two-path shape as startCopyOperation, under a different operation_type.
     */
    public static void startLinkOperation(int operationId, String srcPath, String desFolderPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 23);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        context.startService(intent);
    }

    /**
     * Same id, two paths and is_conflict as startCopyConflictOperation, under a different type.
     */
    public static void startMoveConflictOperation(int operationId, String srcPath, String desFolderPath,
                                                  boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 13);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }


    /**
     * Full five-extra set, as in startMoveOperation.
     */
    public static void startMoveFolderOperation(int operationId, String srcPath, String desFolderPath,
                                                boolean createFolder, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 3);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("create_folder", createFolder);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Cut variant with the is_cut and is_conflict pair.
     */
    public static void startCutFolderOperation(int operationId, boolean isCut, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 24);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_cut", isCut);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Reads the same five extras as parseCopyTask and parseCreateTask; the three differ only in
     * the task class built, here LocalTransferTask.
     */
    public static Callable parseMoveTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean createFolder = intent.getBooleanExtra("create_folder", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new LocalTransferTask(operationId, srcPath, desFolderPath, createFolder, isConflict);
    }

    /**
     * Id-only sender.
     */
    public static void startResumeOperation(int operationId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 100);
        intent.putExtra("operation_id", operationId);
        context.startService(intent);
    }

    /**
     * The file id is a String here, unlike the long in startDeleteLabelOperation, and
     * parseDeleteFileIdTask reads it with getStringExtra. Storing another type under this key
     * would make that read return null.
     */
    public static void startDeleteFileIdOperation(int operationId, String delFileId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 21);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("del_file_id", delFileId);
        context.startService(intent);
    }

    /**
     * Two-path shape with no flags, so a parser reading create_folder or is_conflict gets false.
     */
    public static void startSyncOperation(int operationId, String srcPath, String desFolderPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 18);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        context.startService(intent);
    }

    /**
     * Id, two paths and is_conflict, as in startCopyConflictOperation.
     */
    public static void startSyncConflictOperation(int operationId, String srcPath, String desFolderPath,
                                                  boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 15);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }


    /**
     * Cut variant with the is_cut and is_conflict pair.
     */
    public static void startCutSyncOperation(int operationId, boolean isCut, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 35);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_cut", isCut);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Same five extras as parseCopyTask, wrapped in a CloudTransferTask.
     */
    public static Callable parseCreateTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean createFolder = intent.getBooleanExtra("create_folder", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new CloudTransferTask(operationId, srcPath, desFolderPath, createFolder, isConflict);
    }

    /**
     * Id-only sender.
     */
    public static void startRemoveOperation(int operationId) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 101);
        intent.putExtra("operation_id", operationId);
        context.startService(intent);
    }

    /**
     * Two-path shape with no flags.
     */
    public static void startDuplicateOperation(int operationId, String srcPath, String desFolderPath) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 19);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        context.startService(intent);
    }

    /**
     * Id, two paths and is_conflict, as in startCopyConflictOperation.
     */
    public static void startDuplicateConflictOperation(int operationId, String srcPath, String desFolderPath,
                                                       boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 29);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("src_path", srcPath);
        intent.putExtra("des_folder_path", desFolderPath);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }


    /**
     * Cut variant with the is_cut and is_conflict pair.
     */
    public static void startCutDuplicateOperation(int operationId, boolean isCut, boolean isConflict) {
        Intent intent = new Intent(context, OperationService.class);
        intent.putExtra("operation_type", 36);
        intent.putExtra("operation_id", operationId);
        intent.putExtra("is_cut", isCut);
        intent.putExtra("is_conflict", isConflict);
        context.startService(intent);
    }

    /**
     * Reads both paths but not create_folder; parseCopyFolderFlagTask is the two-path parser that
     * does read it.
     */
    public static Callable parseCopyPathTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        return new CreateFolderTask(operationId, srcPath, desFolderPath);
    }

    /**
     * Reads create_folder into isCreate but not is_conflict; false when the sender put no
     * create_folder.
     */
    public static Callable parseCopyFolderFlagTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean isCreate = intent.getBooleanExtra("create_folder", false);
        return new RemoteCopyTask(operationId, srcPath, desFolderPath, isCreate);
    }


    /**
     * Reads the id and the cut and conflict flags, each flag false when absent.
     */
    public static Callable parseSyncTransferTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isCut = intent.getBooleanExtra("is_cut", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        // Qualified because TransferTask is imported from transfer. This is the paste.batch
        // class of the same name.
        return new obbetra.filexpert.presenter.operation.service.paste.batch.TransferTask(operationId, isCut, isConflict);
    }

    /**
     * Same three extras as parseSyncTransferTask, passed to a BatchCopyTask.
     */
    public static Callable parseBatchCopyTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isCut = intent.getBooleanExtra("is_cut", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new BatchCopyTask(operationId, isCut, isConflict);
    }

    /**
     * Qualified because the simple name NetTransferTask is imported from transfer2; this is the
     * paste.batch class.
     */
    public static Callable parseSyncNetTransferTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isCut = intent.getBooleanExtra("is_cut", false);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new obbetra.filexpert.presenter.operation.service.paste.batch.NetTransferTask(operationId, isCut, isConflict);
    }

    /**
     * Builds a SyncTask from operation_id alone.
     */
    public static Callable parseSyncTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        return new SyncTask(operationId);
    }

    public static Callable parseTransferConflictTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        // Qualified because TransferTask is imported from transfer. This is the
        // transfer2 class, which takes no create_folder flag.
        return new obbetra.filexpert.presenter.operation.service.transfer2.TransferTask(operationId, srcPath, desFolderPath, isConflict);
    }

    /**
     * Reads the id and both paths, with no flags.
     */
    public static Callable parseSingleFileTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        return new SingleFileTask(operationId, srcPath, desFolderPath);
    }

    /**
     * Reads the id, both paths and is_conflict, passed to the task in that order.
     */
    public static Callable parseResumeTransferTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new ResumeTransferTask(operationId, srcPath, desFolderPath, isConflict);
    }

    /**
     * The src_path value becomes the second constructor argument and the des_folder_path value the
     * third, the same order the other two-path parsers use.
     */
    public static Callable parseCleanupTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String desPath = intent.getStringExtra("src_path");
        String del = intent.getStringExtra("des_folder_path");
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new CleanupTask(operationId, desPath, del, isConflict);
    }

    /**
     * Reads only the id and is_conflict, the two extras that startConflictOperation and
     * startRetryOperation put.
     */
    public static Callable parseConflictIdTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new ScanTask(operationId, isConflict);
    }

    /**
     * This is the transfer2 NetTransferTask imported above, built from the id and both paths.
     */
    public static Callable parseNetTransferTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        return new NetTransferTask(operationId, srcPath, desFolderPath);
    }

    /**
     * Reads the id and del_path; del_path is null if the sender did not put it.
     */
    public static Callable parseProcessDeleteTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delPath = intent.getStringExtra("del_path");
        return new ProcessTask(operationId, delPath);
    }

    /**
     * Same two extras as parseProcessDeleteTask, wrapped in a FileTask.
     */
    public static Callable parseFileDeleteTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delPath = intent.getStringExtra("del_path");
        return new FileTask(operationId, delPath);
    }

    /**
     * Same two extras, wrapped in a WipeTask.
     */
    public static Callable parseWipeTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delPath = intent.getStringExtra("del_path");
        return new WipeTask(operationId, delPath);
    }

    /**
     * The label file id defaults to 0 when absent or stored as another type, so a task built from
     * an Intent missing it receives 0.
     */
    public static Callable parseDeleteLabelTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delPath = intent.getStringExtra("del_path");
        long delLabelFileId = intent.getLongExtra("del_label_file_id", 0);
        return new RangeTask(operationId, delPath, delLabelFileId);
    }

    /**
     * Same two extras as the other single-path delete parsers, wrapped in a BaseTask.
     */
    public static Callable parseBaseDeleteTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delPath = intent.getStringExtra("del_path");
        return new BaseTask(operationId, delPath);
    }

    /**
     * Reads del_file_id as a String, matching how startDeleteFileIdOperation stores it.
     */
    public static Callable parseDeleteFileIdTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String delFileId = intent.getStringExtra("del_file_id");
        return new PathTask(operationId, delFileId);
    }

    /**
     * Builds a MediaQueueTask from operation_id alone.
     */
    public static Callable parseMediaQueueTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        return new MediaQueueTask(operationId);
    }

    /**
     * Reads the id, both paths and is_conflict, the set put by the conflict senders.
     */
    public static Callable parseMoveConflictTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new MoveTask(operationId, srcPath, desFolderPath, isConflict);
    }

    /**
     * Same four extras as parseMoveConflictTask, passed to a LocalMoveTask.
     */
    public static Callable parseLocalMoveTask(Intent intent) {
        int operationId = intent.getIntExtra("operation_id", -1);
        String srcPath = intent.getStringExtra("src_path");
        String desFolderPath = intent.getStringExtra("des_folder_path");
        boolean isConflict = intent.getBooleanExtra("is_conflict", false);
        return new LocalMoveTask(operationId, srcPath, desFolderPath, isConflict);
    }

}
