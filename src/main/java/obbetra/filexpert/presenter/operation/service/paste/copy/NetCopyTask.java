/*
 * Copies a file to a network file system by handing the whole transfer to the target's copyTo
 * instead of streaming it locally. The target must be a NetFileSystem, or the cast throws
 * ClassCastException.
 */
package obbetra.filexpert.presenter.operation.service.paste.copy;

import obbetra.filexpert.model.implement.FileInfo;
import obbetra.filexpert.model.implement.net.NetFileSystem;
import obbetra.filexpert.model.implement.net.ProgressListener;

/**
 * 复制文件到网络磁盘
 */
public class NetCopyTask extends CopyTask {

    public NetCopyTask(int operationIndex, boolean isPaste, boolean deleteSource) {
        super(operationIndex, isPaste, deleteSource);
    }

    @Override
    protected int transferFile(FileInfo srcFile, FileInfo targetFile) {
        if (deleteSource) {
            targetFile.canRead();
        }

                // Status 3 skips the copy and returns 2; otherwise copyTo's value is returned
                // unchanged, and every byte count its listener reports goes into the shared
                // processed size.
                return operation.getStatus() == 3
                        ? 2
                        : ((NetFileSystem) targetFile).copyTo(srcFile, new ProgressListener() {
                    @Override
                    public void onBytes(long bytes) {
                        operation.addProcessedSize(bytes);
                    }
                });
    }
}
