/*
 * Copies files and folder trees for a paste operation by overriding the per-file and per-folder
 * hooks of the shared TransferTask. A status of 3 on the shared operation counts as cancellation,
 * and every stage checks it. execute stops before any work when it is already set. copyDirectory
 * prepares each folder, then walks its children, recursing into subfolders and handing files to
 * transferEntry. transferFile streams bytes in 51200-byte chunks and feeds each progress value
 * into the operation's processed size, so progress and cancellation both travel through the one
 * operation object.
 */
package obbetra.filexpert.presenter.operation.service.paste.copy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import obbetra.filexpert.util2.FileUtils;
import obbetra.filexpert.util2.MediaScanHelper;
import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.presenter.operation.service.paste.batch.TransferTask;

public class CopyTask extends TransferTask {
    public CopyTask(int operationIndex, boolean isPaste, boolean deleteSource) {
        super(operationIndex, isPaste, deleteSource);
    }

    @Override
    protected int transferFile(final FileInfo srcFile, FileInfo targetFile) {
        // Starts at 2, so any path that skips or aborts the copy reports 2; only a stream copy
        // that returns without an exception sets 1.
        int result = 2;

        if (deleteSource) {
            MediaScanHelper.removeMediaEntry(targetFile.getPath3());
        }

        // The copy runs only while not cancelled and only when prepareEntry does not return 2.
        if (operation.getStatus() != 3 && 2 != prepareEntry(srcFile, targetFile)) {
                    final InputStream is = srcFile.openInputStream();
                    final OutputStream os = targetFile.openOutputStream();

                    try {
                        /** Copy File */
                        FileUtils.copyStream(is, os, 51200, new FileUtils.ProgressListener() {
                            @Override
                            public void onProgress(int progress) throws IOException {
                                // Progress is counted before the cancellation check, so the chunk
                                // that triggers the abort is still added to the processed size.
                                operation.addProcessedSize(progress);

                                // 取消时抛出异常以中断复制
                                if (operation.getStatus() == 3) {
                                    // The thrown IOException is caught below, which leaves result
                                    // at 2.
                                    throw new IOException();
                                }
                            }
                        });

                        result = 1;
                    } catch (IOException e) {
                        // just print the stack trace
                        e.printStackTrace();
                        if (!deleteSource) {
                            targetFile.canRead();
                        }
                        // Streams are closed only on the failure path, and each close has its own
                        // try so a failing input close still lets the output close run.
                        try {
                            is.close();
                        } catch (Exception e2) {
                            // just print the stack trace
                            e2.printStackTrace();
                        }
                        try {
                            os.close();
                        } catch (Exception e2) {
                            // just print the stack trace
                            e2.printStackTrace();
                        }
                    }
        }


        return result;
    }

    @Override
    public Integer execute() {
        // A cancelled operation finishes at once and returns 2 without reaching the superclass
        // execute.
        if (operation.getStatus() == 3) {
            finish();
            return 2;
        }
        return super.execute();
    }

    @Override
    protected int copyDirectory(FileInfo srcFolder, FileInfo targetFolder) {
        int result;

        // 检查是否已经取消了
        if (operation.getStatus() != 3) {
                // The prepareEntry value becomes the folder's result: 1 or 3 lets the children be
                // copied, and any other value marks the folder failed.
                result = prepareEntry(srcFolder, targetFolder);

                if (result == 1 ||  result == 3) {
                    // 列出源文件夹下所有文件
                    List<FileInfo> children = (List<FileInfo>) srcFolder.listChildren(true);
                    for (FileInfo f : children) {
                        // The child's target is looked up in srcModel by joining the target folder
                        // path, with a trailing slash ensured, and the child name; for example,
                        // folder /a/b and child c.txt give /a/b/c.txt.
                        FileInfo subTarget = srcModel.getItemByPath(FileUtils.withTrailingSlash(targetFolder.getPath3()) + f.getName());

                        // 检查用户有没有取消这项操作
                        if (operation.getStatus() == 3) {
                            // Cancellation is checked once per child, so a cancel in the middle of
                            // a folder returns 2 while the children copied earlier stay in place.
                            return 2;
                        }

                        if (f.isDirectory()) {
                            // Child results are not combined; the folder keeps its prepareEntry
                            // result.
                            copyDirectory(f, subTarget);
                        } else {
                            transferEntry(f, subTarget);
                        }
                    }
                } else {
                    // A folder that cannot be prepared ends the whole task with result 2, not just
                    // this branch.
                    operation.addFailed(srcFolder);
                    operation.setStatus(1);
                    finish();
                    result = 2;
                }
        } else {
            result = 2;
        }

        return result;
    }

    @Override
    public Object call() {
        // Running as a Callable goes through execute, so the cancellation check applies there too.
        return execute();
    }
}
